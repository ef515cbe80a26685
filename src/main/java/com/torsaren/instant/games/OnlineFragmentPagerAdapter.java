/*
 * Builds the game tabs from a categories list fetched as a JSON array, giving each tab an
 * OnlineFragment for one category. The constructor starts the fetch, so the pager has zero pages
 * until the reply arrives and notifyDataSetChanged adds one page per parsed category.
 */
package com.torsaren.instant.games;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Filled only by the response callback; element order sets tab order.
     */
    private List<Category> categoriesList = new ArrayList<>();

    private Context context;
    public OnlineFragmentPagerAdapter(@NonNull FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        getData();
    }

    @Override
    public int getCount() {
        return categoriesList.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Each page gets its own category, which OnlineFragment keeps in its arguments and uses as
        // its fetch URL.
        return new OnlineFragment(categoriesList.get(position));
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return categoriesList.get(position).getName();
    }

    public void getData() {

        RequestQueue queueCategories = Volley.newRequestQueue(context);

        JsonArrayRequest jsonrequestCategories = new JsonArrayRequest(
                context.getString(R.string.categories_url),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray categoriesJsonArray) {
                        queueCategories.stop();
                        for (int i = 0; i < categoriesJsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = categoriesJsonArray.getJSONObject(i);
                                Category category = new Category();
                                category.setName(jsonObject.getString("name"));
                                category.setUrl(jsonObject.getString("url"));
                                // An element missing "name" or "url" is skipped; the remaining
                                // categories keep their order.
                                categoriesList.add(category);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Tells the pager that getCount has grown, so the new tabs and pages are
                        // created.
                        notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list stays empty and nothing fetches again, so the pager shows no
                // pages.
                queueCategories.stop();
            }
        });
        queueCategories.add(jsonrequestCategories);
    }
}

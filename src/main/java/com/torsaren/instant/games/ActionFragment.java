/*
 * Lists action games from a remote JSON feed and opens the one the user taps. onCreateView binds
 * the views and starts getData, then creates gameList and the adapter that shows it. The Volley
 * response later refills gameList and gameArray side by side and refreshes the adapter. A tap at a
 * row position is looked up in gameArray to get that entry's url and orientation. The retry button
 * runs getData again.
 */
package com.torsaren.instant.games;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionFragment extends Fragment implements ListAdapter.ItemClickListener{
    Boolean flag= false;
    private Button button_try_again;
    private String url2 ="https://games-feed.example/games/action.json";
    ListAdapter adapter;
    public List<Object> gameList;
    public LinearLayout linear_layout_page_error;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Raw feed objects kept in the same order as gameList, so onClick can take entry i here as the
     * game shown at row i.
     */
    JSONArray gameArray;

    /**
     * Shows the spinner, hides the error panel and sends one GET for url2 on a new RequestQueue.
     * The callbacks run later on the main thread and use the gameList and adapter that
     * onCreateView assigns.
     */
    public void getData() {
        loadingIndicator.show();
        linear_layout_page_error.setVisibility(View.GONE);

        RequestQueue queue = Volley.newRequestQueue(getContext());
        JsonArrayRequest arrayRequest = new JsonArrayRequest(url2,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        // This queue serves only this one request, so stopping it here and in the
                        // error callback ends its worker threads instead of leaving a set of them
                        // running after each retry.
                        queue.stop();
                        gameList.clear();
                        // Rebuilt together with the cleared gameList, so a retry replaces the
                        // previous results instead of adding to them.
                        gameArray = new JSONArray();
                        // Loop through the array elements
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // If an entry lacks image_path, name, description or categories, the
                            // exception is thrown before either list is changed, so that entry is
                            // left out of both and the indices stay matched. For example, if there
                            // are three entries and the second lacks description, row 1 opens the
                            // third entry. The error panel is shown, but the loop goes on with the
                            // remaining entries.
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Games games = new Games();
                                games.setImagePath(jsonObject.getString("image_path"));
                                games.setName(jsonObject.getString("name"));
                                games.setDescription(jsonObject.getString("description"));
                                JSONArray categoryJsonArray = jsonObject.getJSONArray("categories");
                                ArrayList<String> categories = new ArrayList<String>();
                                for(int j=0; j<categoryJsonArray.length();j++){
                                    categories.add((String) categoryJsonArray.get(j));
                                }
                                games.setCategories(categories);
                                gameList.add(games);
                                gameArray.put(jsonObject);
                            } catch (JSONException e){
                                e.printStackTrace();
                                loadingIndicator.hide();
                                linear_layout_page_error.setVisibility(View.VISIBLE);

                            }
                        }
                        adapter.notifyDataSetChanged();
                        loadingIndicator.hide();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        Log.e("Volley", error.toString());
                        loadingIndicator.hide();
                        linear_layout_page_error.setVisibility(View.VISIBLE);
                    }
                }
        );
        queue.add(arrayRequest);
    }

    @Override
    public void onClick(View view, int position) {
        try {
            // JSONArray.get throws JSONException for a position outside the array. The catch below
            // absorbs it, and the tap does nothing.
            JSONObject jsonObjectOnClick = (JSONObject) gameArray.get(position);

            String url = jsonObjectOnClick.getString("url");
            String orient = jsonObjectOnClick.getString("orientation");

            // Play Store links, matched anywhere in the string, and one exact URL go to whichever
            // app handles ACTION_VIEW. Any other URL loads in FullscreenActivity, with the
            // orientation passed along as an extra.
            if(url.contains("play.google.com")){
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
            else if(url.equals("https://www.gamezop.com/?id=HJTgdhhEFJX")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }

            else{
                Intent intent = new Intent(getContext(), FullscreenActivity.class);
                intent.putExtra("strUrl", url);
                intent.putExtra("orient", orient);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v= inflater.inflate(R.layout.fragment_games, container, false);

        loadingIndicator = v.findViewById(R.id.avi);
        linear_layout_page_error = v.findViewById(R.id.linear_layout_page_error);
        button_try_again = v.findViewById(R.id.button_try_again);

        // This runs before gameList and adapter exist. Volley posts its callbacks to the main
        // thread, which is still inside this method, so both fields are set before the response is
        // handled.
        getData();

        gameList = new ArrayList<Object>();

        RecyclerView recyclerView = v.findViewById(R.id.rvRecipes);

        LinearLayoutManager layoutManager = new LinearLayoutManager(v.getContext());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(v.getContext(), DividerItemDecoration.VERTICAL);
        // getDrawable may return null, and in that case the decoration keeps its default divider.
        Drawable divider= ContextCompat.getDrawable(v.getContext(), R.drawable.horizontal_divider);
        if(divider!=null) {
            itemDecoration.setDrawable(divider);
        }

        recyclerView.addItemDecoration(itemDecoration);

        adapter = new ListAdapter(v.getContext(), gameList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setClickListener(this);

        button_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });

        return v;
    }
}

/*
 * Shows a fixed list of puzzle games fetched as a JSON array from url2 and opens a chosen one
 * externally or in FullscreenActivity. onCreateView binds the spinner and error panel, starts
 * getData, then creates gameList and the adapter that the reply later fills; retry calls getData
 * again. The reply is stored both as Games rows and as raw objects in gameJsonArray, in the same
 * order, so a row position finds its url and orientation.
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

public class PuzzleFragment extends Fragment implements ListAdapter.ItemClickListener {

    Boolean isLoading = false;
    public List<Object> gameList;
    ListAdapter adapter;
    /**
     * The listed elements of the response, in list order, read in onClick for "url" and
     * "orientation".
     */
    JSONArray gameJsonArray;

    /**
     * Bound in onCreateView ahead of getData, which uses them immediately.
     */
    AVLoadingIndicatorView loadingIndicator;
    public LinearLayout linear_layout_page_error;
    private Button button_try_again;

    /**
     * Fixed source of this list, requested by every fetch and retry.
     */
    private String url2 = "https://games-host.example/games/puzzle.json";

    /**
     * Shows the spinner and hides the error panel, then requests url2 and rebuilds the list from
     * the reply.
     */
    public void getData() {

        loadingIndicator.show();
        linear_layout_page_error.setVisibility(View.GONE);


        // A new queue for each call, stopped by whichever callback fires.
        RequestQueue queue = Volley.newRequestQueue(getContext());

        JsonArrayRequest jsonRequest = new JsonArrayRequest(url2,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        queue.stop();
                        // Clearing both lists first makes a retry replace the earlier rows.
                        gameList.clear();
                        gameJsonArray = new JSONArray();
                        // Delivered on the main thread once onCreateView has built gameList and
                        // adapter.
                        for (int i = 0; i < response.length(); i++) {
                            // An element missing any read field throws before the add and put, so
                            // it drops out of both lists together; with three elements and the
                            // first broken, rows 0 and 1 map to elements 1 and 2.
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                Games games = new Games();
                                games.setImagePath(jsonObject.getString("image_path"));
                                games.setName(jsonObject.getString("name"));
                                games.setDescription(jsonObject.getString("description"));

                                JSONArray categoryJsonArray = jsonObject.getJSONArray("categories");
                                ArrayList<String> categories = new ArrayList<>();

                                for (int j = 0; j < categoryJsonArray.length(); j++) {
                                    categories.add((String) categoryJsonArray.get(j));
                                }
                                games.setCategories(categories);
                                gameList.add(games);
                                gameJsonArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The panel appears but the loop continues, so the rows that
                                // parsed are still listed.
                                loadingIndicator.hide();
                                linear_layout_page_error.setVisibility(View.VISIBLE);
                            }
                        }
                        // Runs even if nothing parsed, leaving an empty list with the error panel
                        // shown.
                        adapter.notifyDataSetChanged();
                        loadingIndicator.hide();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the current rows unchanged.
                queue.stop();
                Log.e("Volley", error.toString());
                loadingIndicator.hide();
                linear_layout_page_error.setVisibility(View.VISIBLE);

            }
        });
        queue.add(jsonRequest);
    }

    @Override
    public void onClick(View view, int position) {

        try {
            // The adapter position indexes gameJsonArray because both were filled in the same
            // order.
            JSONObject jsonObject = (JSONObject) gameJsonArray.get(position);
            String url = jsonObject.getString("url");
            // Both keys are needed for any branch; if either is missing the click ends after a
            // stack trace.
            String orientation = jsonObject.getString("orientation");

            // Play Store links open outside the app through a plain ACTION_VIEW intent.
            if (url.contains("play.google.com")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if (url.equals("https://www.gamezop.com/?id=HJTgdhhEFJX")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {

                Intent intent = new Intent(getContext(), FullscreenActivity.class);
                intent.putExtra("strUrl", url);
                intent.putExtra("orient", orientation);
                // Started without expecting a result, so returning from the game triggers nothing
                // here.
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
        View view = inflater.inflate(R.layout.fragment_games, container, false);
        loadingIndicator = view.findViewById(R.id.avi);
        linear_layout_page_error = view.findViewById(R.id.linear_layout_page_error);
        button_try_again = view.findViewById(R.id.button_try_again);

        // The reply is handled only after this method returns, when gameList and adapter already
        // exist.
        getData();

        gameList = new ArrayList<>();
        RecyclerView recyclerView = view.findViewById(R.id.rvRecipes);
        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(view.getContext());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        Drawable horizontalDivider = ContextCompat.getDrawable(view.getContext(), R.drawable.horizontal_divider);
        if (horizontalDivider != null) {
            dividerItemDecoration.setDrawable(horizontalDivider);
        }
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter shares gameList, so the clear and refill in getData appear after
        // notifyDataSetChanged.
        adapter = new ListAdapter(view.getContext(), gameList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(recyclerLayoutManager);
        adapter.setClickListener(this);


        // Retry refetches and replaces the current list.
        button_try_again.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getData();
                    }
                }
        );
        return view;
    }
}

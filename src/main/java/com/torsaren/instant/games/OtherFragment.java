/*
 * Shows a fixed list of games fetched as a JSON array from url2 and opens a chosen one externally
 * or in FullscreenActivity. onCreateView binds the spinner and error panel, starts getData, then
 * builds gameList and the adapter that the response later fills; the retry button calls getData
 * again. Each reply is kept both as Games rows and as raw objects in gameJsonArray, in matching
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

public class OtherFragment extends Fragment implements ListAdapter.ItemClickListener {

    Boolean isLoading = false;
    public List<Object> gameList;
    ListAdapter adapter;
    /**
     * The listed elements of the response, in list order, kept so onClick can read "url" and
     * "orientation", which Games does not hold.
     */
    JSONArray gameJsonArray;

    /**
     * Bound in onCreateView before getData, which shows and hides them straight away.
     */
    AVLoadingIndicatorView loadingIndicator;
    public LinearLayout linear_layout_page_error;
    private Button button_try_again;

    /**
     * Fixed source of this list; every fetch and retry requests it.
     */
    private String url2 = "https://games-host.example/games/other.json";

    /**
     * Shows the spinner and clears the error panel, then fills the list with one Games entry
     * per response element.
     */
    public void getData() {

        loadingIndicator.show();
        linear_layout_page_error.setVisibility(View.GONE);

        // A fresh queue per call, stopped in whichever callback answers.
        RequestQueue queue = Volley.newRequestQueue(getContext());

        JsonArrayRequest jsonRequest = new JsonArrayRequest(url2,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        queue.stop();
                        // Clearing first makes a retry replace the rows instead of adding to them.
                        gameList.clear();
                        gameJsonArray = new JSONArray();
                        // Runs on the main thread after onCreateView has created gameList and
                        // adapter.
                        for (int i = 0; i < response.length(); i++) {
                            // An element that lacks any read field throws before the add and put,
                            // so it is skipped in both lists and positions stay aligned; with four
                            // elements and the second broken, rows 0 to 2 map to elements 0, 2 and
                            // 3.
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
                                // The panel is shown yet parsing continues, so the good rows still
                                // appear.
                                loadingIndicator.hide();
                                linear_layout_page_error.setVisibility(View.VISIBLE);
                            }
                        }
                        // Runs even when no element parsed, leaving an empty list beside the error
                        // panel.
                        adapter.notifyDataSetChanged();
                        loadingIndicator.hide();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the current rows as they were.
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
            // position comes from the adapter and indexes gameJsonArray directly.
            JSONObject jsonObject = (JSONObject) gameJsonArray.get(position);
            String url = jsonObject.getString("url");
            // Both keys are required for any branch; a missing one ends the click after a stack
            // trace.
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
                // A plain start, with no result expected and no shortcut offer.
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

        // The reply is handled only after this method returns, by which time gameList and adapter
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
        // The adapter shares gameList, so getData's clear and refill show up after
        // notifyDataSetChanged.
        adapter = new ListAdapter(view.getContext(), gameList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(recyclerLayoutManager);
        adapter.setClickListener(this);


        // Retry refetches and replaces the existing list.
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

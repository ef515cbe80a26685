/*
 * Shows a list of strategy games downloaded as a JSON array from a fixed URL, and opens the game
 * the user picks. onCreateView binds the loading indicator, error panel and retry button, then
 * calls getData. getData fills gameList with one Games object per well-formed entry for the
 * RecyclerView's ListAdapter, and puts the raw entry at the same index in gameArray. onClick reads
 * that raw entry by position to choose how to open the game's URL. getData uses the indicator and
 * error panel, so it can only run once the view is bound.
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

public class StrategyFragment extends Fragment implements ListAdapter.ItemClickListener {

    private Button button_try_again;
    public LinearLayout linear_layout_page_error;

    Boolean hasLoaded = false;

    public List<Object> gameList;
    ListAdapter adapter;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * The listed elements of the response, in list order, kept so onClick can read fields that
     * Games does not hold ("url", "orientation").
     */
    JSONArray gameArray;
    /**
     * Must return a top-level JSON array; any other body is reported through onErrorResponse
     * rather than onResponse.
     */
    private String url2 = "https://content-server.example/games/strategy.json";
    /**
     * Starts each load by showing the spinner and hiding an earlier error; a successful reply
     * replaces the list wholesale instead of adding to it.
     */
    public void getData() {
        loadingIndicator.show();
        linear_layout_page_error.setVisibility(View.GONE);
        // Each call makes its own queue and stops it in the success or error callback, so retries
        // don't accumulate running dispatcher threads.
        RequestQueue queue = Volley.newRequestQueue(getContext());
        JsonArrayRequest request = new JsonArrayRequest(url2,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        queue.stop();
                        // gameList and gameArray are reset together so their indexes stay aligned
                        // for onClick.
                        gameList.clear();
                        gameArray = new JSONArray();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                // JSONException from any of these reads comes before both adds
                                // below, so a malformed entry is missing from both collections and
                                // the following entries move up. Example: entries A, B, C with B
                                // lacking "description" give A at position 0 and C at position 1.
                                JSONObject jsonObject = response.getJSONObject(i);
                                Games games = new Games();
                                games.setImagePath(jsonObject.getString( "image_path" ));
                                games.setName(jsonObject.getString( "name" ));
                                games.setDescription(jsonObject.getString("description"));

                                JSONArray catsAry = jsonObject.getJSONArray("categories");
                                ArrayList<String> cats = new ArrayList<String>();
                                for(int j=0;j<catsAry.length();j++){
                                    cats.add((String) catsAry.get(j));
                                }

                                games.setCategories(cats);
                                gameList.add(games);
                                gameArray.put(jsonObject);

                            } catch (JSONException e) {
                                // Parsing carries on with the next entry, so the error panel may
                                // sit above the entries that did parse.
                                e.printStackTrace();
                                loadingIndicator.hide();
                                linear_layout_page_error.setVisibility(View.VISIBLE);
                            }
                        }
                        // Also runs when nothing parsed, leaving an empty list with the error
                        // panel shown.
                        adapter.notifyDataSetChanged();
                        loadingIndicator.hide();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                queue.stop();
                Log.e("Volley", volleyError.toString());
                loadingIndicator.hide();
                linear_layout_page_error.setVisibility(View.VISIBLE);
            }
        });
        queue.add(request);
    }
    /**
     * Position indexes gameArray, which holds the listed entries in list order.
     */
    @Override
    public void onClick(View view, int position) {
        try {
            // If "url" or "orientation" is absent, JSONException is caught below and only logged,
            // so the tap does nothing.
            JSONObject game = (JSONObject) gameArray.get(position);
            String strUrl = game.getString("url");
            String orientation = game.getString("orientation");

            // Play store links and the single exact URL below go out as ACTION_VIEW for the system
            // to handle; their orientation value is ignored.
            if (strUrl.contains("play.google.com")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                startActivity(i);
            } else if (strUrl.equals("https://www.gamezop.com/?id=HJTgdhhEFJX")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                startActivity(i);
            } else {
                // All remaining URLs open in FullscreenActivity; "strUrl" and "orient" must stay
                // the keys that activity reads.
                Intent i = new Intent(getContext(), FullscreenActivity.class);
                i.putExtra("strUrl", strUrl);
                i.putExtra("orient", orientation);
                startActivity(i);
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

        // setup loading indicator

        loadingIndicator = view.findViewById(R.id.avi);
        linear_layout_page_error = view.findViewById(R.id.linear_layout_page_error);
        button_try_again = view.findViewById(R.id.button_try_again);
        // The request starts before gameList and adapter are assigned below. This works because
        // the response is posted to the main thread after this method returns.
        getData();

        // data to populate the RecyclerView with
        gameList = new ArrayList<>();

        // set up the RecyclerView
        RecyclerView recyclerView = view.findViewById(R.id.rvRecipes);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(view.getContext());
        DividerItemDecoration divider = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        Drawable horizontalDivider = ContextCompat.getDrawable(view.getContext(), R.drawable.horizontal_divider);
        // A null drawable leaves the divider with its default look.
        if(horizontalDivider != null) {
            divider.setDrawable(horizontalDivider);
        }

        recyclerView.addItemDecoration(divider);

        adapter = new ListAdapter(view.getContext(), gameList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
        // Tapped rows are reported to onClick above with their position.
        adapter.setClickListener(this);

        button_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each retry reloads gameList.
                getData();
            }
        });

        return view;
    }
}

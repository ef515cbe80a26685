/*
 * Shows one category's games in a scrolling list fetched as a JSON array, and launches a chosen
 * game either in an external viewer or in FullscreenActivity. onCreateView binds the spinner and
 * error panel, starts getData, then builds gameList and the adapter that the response callback
 * later fills; the retry button runs getData again. Each reply is kept twice in matching order: as
 * Games entries for the adapter and as raw objects in gameJsonArray for onClick. A game started in
 * FullscreenActivity leaves a ShortcutListener behind, which onActivityResult runs on return to
 * request a pinned home-screen shortcut.
 */
package com.torsaren.instant.games;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the adapter in onCreateView, so row taps arrive in onClick with the adapter
 * position.
 */
public class OnlineFragment extends Fragment implements ListAdapter.ItemClickListener {

    Boolean isLoading = false;

    public List<Object> gameList;


    ListAdapter adapter;
    /**
     * The listed elements of the response, in list order, kept so onClick can read fields that
     * Games does not hold ("url", "orientation").
     */
    JSONArray gameJsonArray;
    /**
     * The spinner and error panel are bound in onCreateView before getData runs, since getData
     * shows and hides them at once.
     */
    AVLoadingIndicatorView loadingIndicator;
    public LinearLayout linear_layout_page_error;
    private Button button_try_again;
    /**
     * Set by the latest launch into FullscreenActivity and replaced by each later one, so only the
     * most recent game is offered as a shortcut; null until the first such launch.
     */
    ShortcutListener shortcutListener;


    /**
     * Supplies the fetch URL and the analytics item id; set by the constructor and again from the
     * arguments in onCreate.
     */
    private Category category;

    /**
     * Stores the category both in the field and in the arguments bundle, so a fragment recreated
     * by the framework through the empty constructor can read it back in onCreate.
     */
    public OnlineFragment(Category category) {
        this.category = category;
        Bundle arguments = new Bundle();
        arguments.putSerializable("category", category);
        setArguments(arguments);
    }

    /**
     * Used when the fragment is restored; onCreate takes the category from the arguments.
     */
    public OnlineFragment() {
    }

    /**
     * Fetches the category's JSON array and fills the list with one Games entry per element; shows
     * the spinner and hides the error panel first so a retry starts from a clean state.
     */
    public void getData() {

        loadingIndicator.show();
        linear_layout_page_error.setVisibility(View.GONE);

        // A new queue is built on every call, including each retry, and stopped once it answers.
        RequestQueue queue = Volley.newRequestQueue(getContext());

        JsonArrayRequest jsonRequest = new JsonArrayRequest(category.getUrl(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The queue serves only this one request, so it is stopped as soon as a
                        // reply arrives.
                        queue.stop();
                        // Clearing both lists first means a retry replaces the earlier rows
                        // instead of appending to them.
                        gameList.clear();
                        gameJsonArray = new JSONArray();
                        // Volley delivers this callback on the main thread after onCreateView has
                        // returned, so gameList and adapter already exist here.
                        for (int i = 0; i < response.length(); i++) {
                            // An element missing any read field, or whose "categories" is not an
                            // array, throws here and is skipped whole; the add and put below never
                            // run for it, so gameList and gameJsonArray stay aligned. For example,
                            // five elements with the third lacking "description" give four rows,
                            // positions 0 to 3 mapping to elements 0, 1, 3 and 4.
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                Games games = new Games();
                                games.setImagePath(jsonObject.getString("image_path"));
                                games.setName(jsonObject.getString("name"));
                                games.setDescription(jsonObject.getString("description"));

                                JSONArray categoryJsonArray = jsonObject.getJSONArray("categories");
                                ArrayList<String> categories = new ArrayList<>();

                                for (int j = 0; j < categoryJsonArray.length(); j++) {
                                    // Each entry is cast to String, so category names must be JSON
                                    // strings.
                                    categories.add((String) categoryJsonArray.get(j));
                                }
                                games.setCategories(categories);
                                gameList.add(games);
                                gameJsonArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The error panel is shown but the loop goes on, so the valid rows
                                // still appear under it once the loop ends.
                                loadingIndicator.hide();
                                linear_layout_page_error.setVisibility(View.VISIBLE);
                            }
                        }
                        // Runs even when every element failed, leaving an empty list with the
                        // error panel visible.
                        adapter.notifyDataSetChanged();
                        loadingIndicator.hide();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the current rows untouched; the retry button on the
                // panel calls getData again.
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
            // position is the adapter position, which indexes gameJsonArray because both were
            // filled in the same order.
            JSONObject jsonObject = (JSONObject) gameJsonArray.get(position);
            String url = jsonObject.getString("url");
            // Both keys must be present for any branch to run; a JSONException from either ends
            // the click with only a stack trace.
            String orientation = jsonObject.getString("orientation");

            // Play Store links leave the app through a plain ACTION_VIEW intent, with no analytics
            // event and no shortcut offer.
            if (url.contains("play.google.com")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {

                Intent intent = new Intent(getContext(), FullscreenActivity.class);
                // Shortcut intents must carry an action, and this same intent is the one
                // requestShortcutGame later pins.
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("strUrl", url);
                intent.putExtra("orient", orientation);

                // Logs the selection as SELECT_CONTENT, with the category name as item id, the
                // game's description as item category and its name as item name.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, category.getName());
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, jsonObject.getString("description"));
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, jsonObject.getString("name"));
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "gaming");

                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                // Started for a result so that onActivityResult learns when the player returns;
                // 1024 is the code matched there.
                startActivityForResult(intent, 1024);

                // Offer a home-screen shortcut for the game once the player comes back
                shortcutListener = new ShortcutListener() {
                    @Override
                    public void onActivityBack() {
                        try {
                            // The row's current image becomes the icon and this launch intent the
                            // target, so the shortcut reopens the game in FullscreenActivity with
                            // its url and orientation.
                            requestShortcutGame(intent, (BitmapDrawable) ((ImageView) view.findViewById(R.id.ivFood)).getDrawable(), jsonObject.getString("name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 1024 results are handled; other request codes are passed to super and ignored. A
        // fragment restored while the game played has no listener.
        if (requestCode == 1024 && shortcutListener != null) {
            // resultCode is not checked, so the shortcut is offered however the game ended.
            shortcutListener.onActivityBack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back what the constructor stored; the framework restores arguments when it
        // recreates the fragment.
        category = (Category) getArguments().getSerializable("category");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_games, container, false);
        loadingIndicator = view.findViewById(R.id.avi);
        linear_layout_page_error = view.findViewById(R.id.linear_layout_page_error);
        button_try_again = view.findViewById(R.id.button_try_again);

        // Called once the spinner and error panel are bound and before gameList exists; the reply
        // can only be handled after this method returns.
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
        // The adapter holds the same gameList object that getData clears and refills, so
        // notifyDataSetChanged is enough to show new rows.
        adapter = new ListAdapter(view.getContext(), gameList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(recyclerLayoutManager);
        adapter.setClickListener(this);


        // Retry refetches the same category URL and replaces the current rows.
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

    /**
     * Asks the launcher to pin a shortcut that relaunches the game; does nothing below API 26 (O),
     * where ShortcutManager is absent, or while the row has no image for the icon.
     */
    void requestShortcutGame(Intent intent, BitmapDrawable bitmapDrawable, String shortcutName) {
        if (bitmapDrawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            ShortcutManager shortcutManager = getContext().getSystemService(ShortcutManager.class);

            // Any pinned shortcut whose id contains the game name counts as already pinned; for
            // example a pinned "Chess Master" also stops a request for "Chess".
            List<ShortcutInfo> shortcutInfosList = shortcutManager.getPinnedShortcuts();

            for (ShortcutInfo shortcutInfo : shortcutInfosList) {
                if (shortcutInfo.getId().contains(shortcutName)) {
                    return;
                }
            }

            // On launchers without pin support nothing happens.
            if (shortcutManager.isRequestPinShortcutSupported()) {
                // The game name serves as both the shortcut id and its label, which is what the
                // pinned-id check above compares against.
                ShortcutInfo pinShortCut = new ShortcutInfo.Builder(getContext(), shortcutName)
                        .setIntent(intent)
                        .setShortLabel(shortcutName).setIcon(Icon.createWithAdaptiveBitmap(bitmapDrawable.getBitmap())).build();
                Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(pinShortCut);
                // The launcher sends this broadcast back once the user accepts the pin.
                PendingIntent successCallback = PendingIntent.getBroadcast(getContext(), 0, pinnedShortcutCallbackIntent, 0);
                shortcutManager.requestPinShortcut(pinShortCut, successCallback.getIntentSender());
            }
        }
    }

    /**
     * Lets onClick hand onActivityResult a callback that has already captured the launched intent,
     * the row view and the game object.
     */
    interface ShortcutListener {
        public void onActivityBack();
    }
}

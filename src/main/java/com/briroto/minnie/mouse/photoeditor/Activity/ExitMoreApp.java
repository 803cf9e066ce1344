/*
 * Shows an exit prompt with yes and no buttons above a three-column grid of other apps, fetched as
 * JSON over HTTP. onCreate builds the grid, and only when a network is available does loadMoreApps
 * request the list with Volley. The response fills moreApps before setupAdapter binds it, so the
 * adapter and onItemClick index the same list. Yes closes the screen, no opens SplashActivity, and
 * the back key is ignored.
 */
package com.briroto.minnie.mouse.photoeditor.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.SpaceItemDecoration;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.NetworkChecker;
import com.briroto.minnie.mouse.photoeditor.Idea.IdeaItem;
import com.briroto.minnie.mouse.photoeditor.R;
import com.briroto.minnie.mouse.photoeditor.adapter.MoreAppsAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitMoreApp extends AppCompatActivity implements View.OnClickListener, MoreAppsAdapter.OnItemClickListener {

    private Activity activity;
    TextView yesButton,noButton;
    private RecyclerView recyclerView;
    public MoreAppsAdapter adapter;
    private ArrayList<IdeaItem> moreApps;

    /**
     * Left empty, so the back key does nothing and the user must answer with yes or no.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.actvity_exitmoreapps);
        activity = this;

        yesButton = (TextView) findViewById(R.id.tvYes);
        yesButton.setOnClickListener(this);

        noButton = (TextView) findViewById(R.id.tvNo);
        noButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration( getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // The grid gets half the spacing as left and right padding; an inline_padding of 16 px
        // gives 8 px on each side.
        recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding)/2,0, getResources().getDimensionPixelSize(R.dimen.inline_padding)/2,0);

        if (NetworkChecker.isConnected(activity)) {
            loadMoreApps();
        }
        else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadMoreApps() {
        moreApps = new ArrayList<>();
        StringRequest moreAppsRequest = new StringRequest(Request.Method.GET, "https://apps-catalog.example/moreapps/list.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    System.out.println("response -->  " +response);
                    JSONObject jsonObject = new JSONObject(response);
                    // optJSONArray returns null for a missing key, and the loop's length() call
                    // then throws into the catch below, so no adapter is set.
                    JSONArray jsonArray = jsonObject.optJSONArray("WildPhotoEditor");
                    System.out.println("jsonArray -->  " +jsonArray);
                    for (int i = 0; i < jsonArray.length(); i++) {
                             JSONObject app = jsonArray.getJSONObject(i);
                             // optString turns missing fields into empty strings, so an incomplete
                             // entry is still kept.
                             moreApps.add(new IdeaItem(app.optString("name"),app.optString("logo"),app.optString("package"),app.optString("image")));
                    }
                        // The adapter is built only after every entry is added, inside Volley's
                        // response callback on the main thread.
                        setupAdapter();

                    } catch (Exception e) {
                    System.out.println("response --> "+e.getMessage());

                    }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("response --> "+error.getMessage());
            }
        });

            // 60 s timeout, one retry, multiplier 1.0: Volley grows the timeout by itself times
            // the multiplier, so the retry waits up to 120 s.
            moreAppsRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
            // Each call creates a new request queue.
            Volley.newRequestQueue(activity).add(moreAppsRequest);


    }


    private void setupAdapter() {
        adapter = new MoreAppsAdapter(activity, moreApps);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the same list the adapter shows, and the package name forms a store
        // details page opened by any app that handles ACTION_VIEW.
        String packageName = moreApps.get(position).getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvYes:
                finish();
                break;
            case R.id.tvNo:
                // Starts SplashActivity without calling finish(), so this screen stays beneath it
                // in the task.
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                startActivity(intent);
                break;
        }
    }

}

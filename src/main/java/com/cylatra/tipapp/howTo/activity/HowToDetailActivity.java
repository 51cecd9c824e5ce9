/*
 * onCreate sets the title from the DESCRIPTION extra, wires the back button, hides a second web
 * view and passes the ID extra to loadData. loadData picks the endpoint by the USER_GUIDE extra
 * and queues the call with enqueue, so the request runs in the background and its callback hands
 * any non-null body's content to showContent, which renders it as HTML. A failure, an empty body
 * or null content all leave the page blank.
 */
package com.cylatra.tipapp.howTo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.howTo.model.HowToContent;
import com.cylatra.tipapp.userGuide.model.UserGuideDetail;
import com.cylatra.tipapp.userGuide.network.UserGuideApi;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the content of one "how to" entry (extras "ID" and "DESCRIPTION", the title), or of one
 * user guide entry when the USER_GUIDE extra is true, as an HTML page.
 */
public class HowToDetailActivity extends AppCompatActivity {

    /**
     * Intent extra key; when the extra is absent it reads as false, which selects the how-to
     * endpoint.
     */
    public static final String USER_GUIDE = "USER_GUIDE";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_detail_web_view);

        // This web view shows the content; the one with id webView is hidden below.
        webView = findViewById(R.id.web_view_guide_detail);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("DESCRIPTION"));
        ((ImageButton) findViewById(R.id.btn_Back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.webView).setVisibility(View.GONE);
        // A missing ID extra is passed on to the request as null.
        loadData(getIntent().getStringExtra("ID"));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void loadData(String id) {
        UserGuideApi apiService = UserGuideApi.retrofit.create(UserGuideApi.class);
        // Both endpoints receive the same locale string and id.
        String locale = getString(R.string.locale);
        if (getIntent().getBooleanExtra(USER_GUIDE, false)) {
            apiService.getUserGuide(locale, id).enqueue(new Callback<UserGuideDetail>() {
                @Override
                public void onResponse(Call<UserGuideDetail> call, Response<UserGuideDetail> response) {
                    // Retrofit gives a null body for a non-success response, so an error status
                    // falls through here and nothing is shown.
                    if (response.body() != null) showContent(response.body().getContent());
                }

                // Network failures are ignored and the page stays empty.
                @Override
                public void onFailure(Call<UserGuideDetail> call, Throwable t) {
                }
            });
        } else {
            apiService.getHowToDetail(locale, id).enqueue(new Callback<HowToContent>() {
                @Override
                public void onResponse(Call<HowToContent> call, Response<HowToContent> response) {
                    if (response.body() != null) showContent(response.body().getContent());
                }

                @Override
                public void onFailure(Call<HowToContent> call, Throwable t) {
                }
            });
        }
    }

    private void showContent(String content) {
        if (content != null) {
            // The content is loaded as UTF-8 HTML with no base URL and no history URL.
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }
}

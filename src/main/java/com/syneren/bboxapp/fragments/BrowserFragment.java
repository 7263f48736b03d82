package com.syneren.bboxapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.managers.AppManager;

/**
 * Shows the web page whose url is the DATA argument. Close returns to the home screen at the PAGE
 * argument.
 */
public class BrowserFragment extends Fragment {

    private int page = 0;
    private String url = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_browser, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            page = bundle.getInt("PAGE");
            url = bundle.getString("DATA");
        }

        ImageView close = v.findViewById(R.id.close);
        close.setOnClickListener(view -> {
            AppManager.getInstance().changeScreen(new MainHomeFragment(), page);
        });

        WebView webView = v.findViewById(R.id.webView);
        // Links open inside this view instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        if (url != null && !url.equals("")) webView.loadUrl(url);
        return v;
    }
}

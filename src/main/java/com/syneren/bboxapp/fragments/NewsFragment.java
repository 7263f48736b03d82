/*
 * Shows one news item, looked up in AppManager by the id passed in the DATA argument, with its
 * image, title and text. The lookup runs on every resume and again on each NEWS_LOADED message, so
 * an item that is not yet cached fills in once loading finishes. The fragment listens only between
 * onStart and onStop. Close returns to MainHomeFragment with the PAGE value it was opened with.
 */
package com.syneren.bboxapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.syneren.bboxapp.objects.News;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewsFragment extends Fragment {

    private ImageView top_image;
    private TextView top_text,second_title;
    private int page = 0;
    private String news_id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            page = bundle.getInt("PAGE");
            news_id = bundle.getString("DATA");
        }

        ImageView close = v.findViewById(R.id.close);
        close.setOnClickListener(view -> {
            // Passes back the page from the arguments, 0 if none were given, so home can reopen at
            // that page.
            AppManager.getInstance().changeScreen(new MainHomeFragment(), page);
        });
        top_image = v.findViewById(R.id.top_image);
        top_text = v.findViewById(R.id.top_text);
        second_title = v.findViewById(R.id.second_title);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadNews();
    }

    private void loadNews(){
        News news = AppManager.getInstance().getNews(news_id);
        // An id that is not found leaves the views empty until a later NEWS_LOADED finds the item.
        if (news != null){
            Glide.with(requireContext()).load(news.getImages()).into(top_image);
            top_text.setText(news.getText());
            second_title.setText(news.getTitle());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventBusMessage event){
        if (event.getMessage().equals("NEWS_LOADED")){
            loadNews();
        }
    }

}

package com.calnetix.gcamtour.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Link chooser of a bar button with several links. The chosen page is passed back through
 * HomeActivity.returnedUrl, with comesFromPopUp set so that an open menu closes too.
 */
public class PopUp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ArrayList<String> links = getIntent().getStringArrayListExtra("links");

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getIntent().getStringArrayListExtra("links_name")));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                HomeActivity.returnedUrl = HomeActivity.pageUrl(links.get(position));

                HomeActivity.comesFromPopUp = true;

                PopUp.this.finish();

            }
        });

        setContentView(listView);
    }
}

/*
 * Shows the names from one string array and, on a tap, opens a store page built from the id at the
 * same position in a second array of app ids.
 */
package com.belvalix.wallpaper.color;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The publisher's other apps. A tap opens the tapped app's store page.
 */
public class RedApplicationListView extends ListActivity {
    String[] appIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that a tap can turn its row position into an id. The ids array has to be at
        // least as long as the names array, because each row's position indexes it directly.
        appIds = getResources().getStringArray(R.array.publisher_app_ids);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.publisher_app_names)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + appIds[position])));
    }
}

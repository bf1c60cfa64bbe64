/*
 * Reads the ids and display names of external images, newest first, into matching lists and shows
 * them as rows with a square thumbnail density × 96 × scale pixels wide (density 2 and scale 1
 * give 192). Tapping a row removes its Uri from chosen, or adds it while fewer than max are
 * chosen. Each tap redraws the list and the done button. The button stays disabled while nothing
 * is chosen, shows chosen/max when countable, and returns chosen as a parcelable list.
 */
package lib.picker.core;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Part of the photo picker stand-in: lists the media store's images, newest first, lets the
 * user tick up to the maximum, and returns the ticked Uris in EXTRA_RESULT.
 */
public class PickerActivity extends Activity {

    static final String EXTRA_RESULT = "lib.picker.core.result";
    static final String EXTRA_MIME = "mime";
    static final String EXTRA_SINGLE_TYPE = "singleMediaType";
    static final String EXTRA_THEME = "theme";
    static final String EXTRA_COUNTABLE = "countable";
    static final String EXTRA_MAX = "maxSelectable";
    static final String EXTRA_THUMBNAIL_SCALE = "thumbnailScale";

    private final ArrayList<Uri> images = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<Uri> chosen = new ArrayList<>();
    private Button done;
    private int max;
    private boolean countable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra(EXTRA_MAX, 1);
        countable = getIntent().getBooleanExtra(EXTRA_COUNTABLE, false);
        Uri store = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = getContentResolver().query(store, new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                images.add(ContentUris.withAppendedId(store, cursor.getLong(0)));
                names.add(cursor.getString(1));
            }
        }
        final int thumbnail = (int) (getResources().getDisplayMetrics().density * 96 * getIntent().getFloatExtra(EXTRA_THUMBNAIL_SCALE, 1f));
        ListView list = new ListView(this);
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return images.size();
            }

            public Object getItem(int position) {
                return images.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(PickerActivity.this);
                ImageView image = new ImageView(PickerActivity.this);
                if (PhotoPicker.Selection.engine != null) {
                    PhotoPicker.Selection.engine.loadThumbnail(image, images.get(position), thumbnail);
                }
                TextView name = new TextView(PickerActivity.this);
                name.setText(names.get(position));
                CheckBox box = new CheckBox(PickerActivity.this);
                box.setChecked(chosen.contains(images.get(position)));
                box.setClickable(false);
                row.addView(image, thumbnail, thumbnail);
                row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                row.addView(box);
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = images.get(position);
                if (!chosen.remove(uri) && chosen.size() < max) {
                    chosen.add(uri);
                }
                ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                showCount();
            }
        });
        done = new Button(this);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_RESULT, chosen));
                finish();
            }
        });
        showCount();
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        page.addView(done);
        setContentView(page);
    }

    private void showCount() {
        done.setText(countable ? "确定(" + chosen.size() + "/" + max + ")" : "确定");
        done.setEnabled(!chosen.isEmpty());
    }
}

/*
 * Builds one image page per entry of the launching intent's URL array and opens the pager at the
 * requested page.
 */
package sa.miladex.taymar.controller.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.controller.adapter.SectionsPagerAdapter;
import sa.miladex.taymar.controller.fragment.ImageFragment;

/**
 * Full-screen pager of zoomable images. Extras: "urls" (String[], http URLs or local paths) and
 * "startPosition" (the page shown first).
 */
public class GalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);
        String[] urls = getIntent().getStringArrayExtra("urls");
        List<ImageFragment> fragments = new ArrayList<ImageFragment>();
        // A missing "urls" extra leaves the list empty, which gives a pager with no pages instead
        // of a crash.
        if (urls != null)
            for (String url : urls)
                fragments.add(ImageFragment.newInstance(url, false, true, null));
        ViewPager viewPager = findViewById(R.id.galleryViewPager);
        // With a null listener the adapter hands out each page without calling setListener, so
        // taps on images go nowhere.
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(), fragments, null));
        // ViewPager clamps a position past the last page; without the extra the first page is
        // shown.
        viewPager.setCurrentItem(getIntent().getIntExtra("startPosition", 0));
    }
}

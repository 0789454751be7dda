package com.app;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.myapptv.MainActivity;
import com.app.myapptv.R;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.IOException;

import launch.Stubs;

import support.StubTestSupport;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone app against the stub server: each test signs in an account of firebase.json of its own,
 * and drives the main looper while the stub's answers arrive on OkHttp's threads.
 */
public abstract class AppTestSupport extends StubTestSupport {

    @Before
    public void startStubs() throws IOException {
        System.setProperty("firebase.stub.data", new File("src/test/resources/firebase.json").getAbsolutePath());
        Stubs.start();
        FirebaseAuth.getInstance().signOut();
    }

    /** The last MainActivity opened, to drive its life cycle. */
    protected static ActivityController<MainActivity> controller;

    /** Signs the account in, as Login does, and opens MainActivity on its home screen. */
    protected static MainActivity open(String name) throws InterruptedException {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(name + "@example.org", name + "-pw");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.recyclerViewGroups)).getAdapter() != null);
        return activity;
    }

    protected static void waitForToast(String prefix) throws InterruptedException {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(prefix));
    }

    protected static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static void menu(MainActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(item));
        idle();
    }

    /** The row at position, once the list has been laid out. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}

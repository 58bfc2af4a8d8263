/*
 * Shows the premium offer as a dialog: a pager of text pages rotated on a timer, above a list of
 * premium products with their store prices. onCreateView wires the views, takes the BillingManager
 * from the host activity and starts two async price queries, which report through
 * SkuDetailsCallback objects that share this fragment's rows list. onResume starts a Timer task
 * and onPause cancels it, and updateEnabled is true only between the two. The helper classes reach
 * the fragment's views, adapter, page counter and handler through the static accessors at the end.
 * currentPage and pager are static, so every instance shares one pager and one counter.
 */
package com.valtarel.skulist;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.valtarel.billing.BillingManager;
import com.valtarel.billing.BillingProvider;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.skulist.row.SkuRowData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;

import unnamed.AcquireDismissListener;
import unnamed.PageRotateRunnable;
import unnamed.PageUpdateTask;
import unnamed.SkuDetailsCallback;

/**
 * The premium offer: pages presenting premium, rotated every few seconds, over the list of the
 * premium products (subscriptions and lifetime purchase) with their store prices. A row's button
 * starts its purchase through the host's BillingManager (the host is a BillingProvider).
 */
public class AcquireFragment extends AppCompatDialogFragment {
    private static final String TAG = "AcquireFragment";
    /**
     * Used both as the delay before the first rotation tick and as the period between ticks: 4000
     * ms, so a page turns about every four seconds.
     */
    static final long PAGE_DELAY_MILLIS = 4000;

    // the promotional pages, shared by the pager and its rotation task
    private static final int[] pages = {R.string.premium_page_1, R.string.premium_page_2, R.string.premium_page_3};
    /**
     * Index of the next page to show; onCreateView resets it to 0 and getPagerItem advances it.
     */
    private static int currentPage = 0;
    /**
     * Static, so it holds the pager of the most recently created view; the static getPager reads
     * it without any fragment instance.
     */
    private static ViewPager pager;

    private RecyclerView recyclerView;
    private SkusAdapter adapter;
    private View loadingView;
    private TextView errorTextView;
    /**
     * Stays null when the host activity is not a BillingProvider; querySkuDetails and SkusAdapter
     * both check for that.
     */
    private BillingManager billingManager;
    /**
     * The same list object is handed to both SkuDetailsCallbacks, so the subscription and in-app
     * answers accumulate in one place; the adapter keeps its own list until setRows replaces it.
     */
    private final List<SkuRowData> rows = new ArrayList<>();

    private Timer timer;
    private boolean updateEnabled = false;
    /**
     * new Handler() binds to the Looper of the thread that constructs the fragment; the Timer
     * task, by contrast, runs on the Timer's own background thread.
     */
    private final Handler updateHandler = new Handler();
    /**
     * One instance per fragment, which getUpdateTask returns on every call.
     */
    private final Runnable updateTask = new PageRotateRunnable(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment requires setStyle before its dialog is created, which is why the call
        // sits in onCreate and not in onCreateView.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.acquire_fragment_ll, container, false);
        errorTextView = root.findViewById(R.id.empty_subscription);
        loadingView = root.findViewById(R.id.screen_wait);
        recyclerView = root.findViewById(R.id.list);
        root.findViewById(R.id.but_dismiss).setOnClickListener(new AcquireDismissListener(this));

        // Every new view replaces the shared pager, and rotation starts again from page 0.
        pager = root.findViewById(R.id.pager);
        pager.setAdapter(new PagesAdapter());
        currentPage = 0;

        Activity activity = getActivity();
        // instanceof is also false when getActivity() returns null, so in both cases
        // billingManager stays null.
        if (activity instanceof BillingProvider) {
            billingManager = ((BillingProvider) activity).getBillingManager();
        }
        // The adapter is built even with a null manager; its button clicks are then ignored.
        adapter = new SkusAdapter(billingManager);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is attached, so the callbacks can reach it through getAdapter.
        querySkuDetails();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateEnabled = true;
        // A fresh Timer is needed on each resume because a cancelled java.util.Timer throws
        // IllegalStateException when asked to schedule again.
        timer = new Timer();
        // First run after 4000 ms, then every 4000 ms, on the Timer's thread.
        timer.schedule(new PageUpdateTask(this), PAGE_DELAY_MILLIS, PAGE_DELAY_MILLIS);
    }

    @Override
    public void onPause() {
        super.onPause();
        updateEnabled = false;
        // The null check turns a second onPause without an onResume in between into a no-op.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Asks the store listings of the subscriptions and of the in-app products; both answers fill
     * the same rows.
     */
    private void querySkuDetails() {
        // Entering the loading state also hides any error text left from an earlier query.
        setLoading(this, true);
        // With no manager nothing is queried, and the spinner is replaced at once by the "no
        // products" message.
        if (billingManager == null) {
            showEmptyState(this);
            return;
        }
        // Both queries are asynchronous and may answer in either order; each callback adds to the
        // shared rows list.
        billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, billingManager.getSkus(BillingClient.SkuType.SUBS), new SkuDetailsCallback(this, rows));
        billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, billingManager.getSkus(BillingClient.SkuType.INAPP), new SkuDetailsCallback(this, rows));
    }

    public SkusAdapter getSkusAdapter() {
        return adapter;
    }

    /**
     * Orders the products by price, the cheapest first.
     */
    public static class PriceAmountComparator implements Comparator<SkuRowData> {
        final AcquireFragment fragment;

        public PriceAmountComparator(AcquireFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int compare(SkuRowData a, SkuRowData b) {
            // Long.compare instead of subtraction cannot overflow. For example, 990000 against
            // 4990000 gives a negative result, so the product priced 0.99 sorts before the one
            // priced 4.99.
            return Long.compare(a.getPriceAmountMicros(), b.getPriceAmountMicros());
        }
    }

    /**
     * Builds each promotional page as a plain TextView in code, without inflating a layout.
     */
    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself as the pager's
            // key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(container.getContext());
            page.setText(pages[position]);
            // View.setPadding takes pixels, so this padding does not scale with screen density.
            page.setPadding(24, 24, 24, 24);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, so the container holds only the
            // pages the pager keeps alive.
            container.removeView((View) object);
        }
    }

    // accessors used by the callback and the page rotation

    /**
     * All the premium product ids: subscriptions, then in-app products.
     */
    public static String[] getSkuIds(AcquireFragment fragment) {
        // Concatenates the two app-wide lists. For example, subs {a, b} and inapp {c} give {a, b,
        // c}, with the in-app ids starting at index subs.length = 2.
        String[] subs = SailGribApp.getSubSkus();
        String[] inapp = SailGribApp.getInappSkus();
        String[] all = new String[subs.length + inapp.length];
        System.arraycopy(subs, 0, all, 0, subs.length);
        System.arraycopy(inapp, 0, all, subs.length, inapp.length);
        return all;
    }

    public static void showEmptyState(AcquireFragment fragment) {
        // Ending the loading state first makes the list visible (empty) before the message
        // appears; the message view is null-checked because views exist only after onCreateView.
        setLoading(fragment, false);
        if (fragment.errorTextView != null) {
            fragment.errorTextView.setText(R.string.premium_no_products);
            fragment.errorTextView.setVisibility(View.VISIBLE);
        }
    }

    public static SkusAdapter getAdapter(AcquireFragment fragment) {
        return fragment.adapter;
    }

    public static void setLoading(AcquireFragment fragment, boolean loading) {
        // The loading view and the list always get opposite visibilities; the error text is hidden
        // when loading starts and left as it is when loading ends.
        if (fragment.loadingView != null) fragment.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (fragment.recyclerView != null) fragment.recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
        if (loading && fragment.errorTextView != null) fragment.errorTextView.setVisibility(View.GONE);
    }

    public static int getCurrentPage() {
        return currentPage;
    }

    public static void setCurrentPage(int page) {
        currentPage = page;
    }

    public static int[] getPages() {
        return pages;
    }

    public static ViewPager getPager() {
        return pager;
    }

    /**
     * The page to show now; the next call gives the following one.
     */
    public static int getPagerItem() {
        // Post-increment: on a fresh counter this returns 0 and leaves currentPage at 1. No wrap
        // happens here, so a fourth call returns 3 even though pages has three entries.
        return currentPage++;
    }

    public static boolean isUpdateEnabled(AcquireFragment fragment) {
        return fragment.updateEnabled;
    }

    public static Handler getUpdateHandler(AcquireFragment fragment) {
        return fragment.updateHandler;
    }

    public static Runnable getUpdateTask(AcquireFragment fragment) {
        return fragment.updateTask;
    }
}

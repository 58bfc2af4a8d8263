/*
 * Opens the tide view for a harbor picked from the search results. The clicked position is turned
 * back into a harbor id by rerunning the lookup with the saved searchText, so the list order must
 * match getHarborIdLike's order. The id is stored in default preferences with "harbor_search_flag"
 * set. The harbor's coordinates go to TideShowActivity as the "mLatitude" and "mLongitude" extras.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.SearchHarborActivity;
import com.valtarel.tide.TideShowActivity;

public class HarborSelectListener implements AdapterView.OnItemClickListener
{
    final SearchHarborActivity searchActivity;

    public HarborSelectListener(final SearchHarborActivity searchHarborActivity)
    {
        this.searchActivity = searchHarborActivity;
    }


    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // position is the index within the current filtered list; for example, 2 is the third
        // match for searchText.
        final int harborId = this.searchActivity.tidesDb.getHarborIdLike(this.searchActivity.searchText, position);
        final double lat = this.searchActivity.tidesDb.getHarborLatitude(harborId);
        final double longi = this.searchActivity.tidesDb.getHarborLongitude(harborId);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("harbor_search_flag", true);
        prefsEditor.putInt("harbor_search_id", harborId);
        // commit writes synchronously, so both values are saved before TideShowActivity starts.
        prefsEditor.commit();
        final Intent result = new Intent(this.searchActivity, TideShowActivity.class);
        result.putExtra("mLatitude", lat);
        result.putExtra("mLongitude", longi);
        this.searchActivity.startActivity(result);
    }
}

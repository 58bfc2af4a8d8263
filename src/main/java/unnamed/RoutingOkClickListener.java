package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.View;

import com.valtarel.paid.RoutingChooserActivity;

/**
 * Stores the checked list items as the loaded routing files and returns RESULT_OK.
 */
public class RoutingOkClickListener
        implements View.OnClickListener
{
    public RoutingOkClickListener(RoutingChooserActivity paramRoutingChooserActivity)
    {
        this.activity = paramRoutingChooserActivity;
    }

    @Override
    public void onClick(View paramView)
    {
        this.activity.loadedFiles = "";
        SparseBooleanArray localSparseBooleanArray = this.activity.getListView().getCheckedItemPositions();
        // comma-separated list of the checked items
        for (int i = 0; i < localSparseBooleanArray.size(); i++)
        {
            // getCheckedItemPositions can keep entries for rows that were unchecked, so only true
            // values count.
            if (localSparseBooleanArray.valueAt(i))
            {
                RoutingChooserActivity localRoutingChooserActivity = this.activity;
                // Every item gets a trailing comma, so two items give "a,b,". With nothing
                // checked, "" is stored.
                localRoutingChooserActivity.loadedFiles = (localRoutingChooserActivity.loadedFiles + this.activity.getListView().getItemAtPosition(localSparseBooleanArray.keyAt(i)) + ",");
            }
        }
        SharedPreferences.Editor localEditor = this.activity.preferences.edit();
        localEditor.putString("loaded_routing_files", this.activity.loadedFiles);
        // commit writes synchronously, so the preference is saved before finish.
        localEditor.commit();
        Intent localIntent = new Intent();
        this.activity.setResult(Activity.RESULT_OK, localIntent);
        this.activity.finish();
    }

    final RoutingChooserActivity activity;
}

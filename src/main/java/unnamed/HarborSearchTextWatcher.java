/*
 * Refreshes the harbor list as the user types. On each change it queries tidesDb for harbors
 * matching the search field and replaces the list adapter with the results. The text is also saved
 * in searchText, which HarborSelectListener later combines with the clicked position to find the
 * harbor id.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import com.valtarel.paid.SearchHarborActivity;

public class HarborSearchTextWatcher implements TextWatcher
{
    final SearchHarborActivity searchActivity;

    public HarborSearchTextWatcher(final SearchHarborActivity searchHarborActivity)
    {
        this.searchActivity = searchHarborActivity;
    }

    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // selectedIndex is set to the current text length; for example, it becomes 4 after typing
        // "Bres".
        this.searchActivity.selectedIndex = SearchHarborActivity.getSearchField(this.searchActivity).getText().length();
        SearchHarborActivity.getHarborNames(this.searchActivity).clear();
        final String searchText = SearchHarborActivity.getSearchField(this.searchActivity).getText().toString();
        this.searchActivity.searchText = searchText;
        SearchHarborActivity.setHarborNames(this.searchActivity, this.searchActivity.tidesDb.getHarborLike(searchText));
        // A fresh adapter is built on every change rather than updating the previous one.
        SearchHarborActivity.getHarborList(this.searchActivity).setAdapter(new ArrayAdapter(this.searchActivity, android.R.layout.simple_list_item_1, SearchHarborActivity.getHarborNames(this.searchActivity)));
    }
    
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }
    
    public void afterTextChanged(final Editable s) {
    }
}

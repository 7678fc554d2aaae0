package eq.mn.huuli.Abstract;

import android.view.MenuItem;

/**
 * A screen pushed over another: the action bar shows its title and an up arrow that goes back.
 * Subclasses set title before initInterface().
 */
public class AbstractPushActivity extends AbstractActivity {

    public String title = "";

    @Override
    public void initInterface() {
        super.initInterface();
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

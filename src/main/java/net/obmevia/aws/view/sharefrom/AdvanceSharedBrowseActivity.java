package net.obmevia.aws.view.sharefrom;

/**
 * A shared entry reached by the long form of its share code ("inputLongShareCode"), as share
 * links carry it.
 */
public class AdvanceSharedBrowseActivity extends SharedBrowseActivity {

	@Override
	protected String getShareCode() {
		return getIntent().getStringExtra("inputLongShareCode");
	}
}

package net.obmevia.aws.view.sharefrom.setting;

/**
 * A collaboration folder that another user shared with this one; its rows carry the message
 * button of the collaboration.
 */
public class CollaborationEditByOthersBrowseActivity extends CollaborationEditBrowseActivity {
}

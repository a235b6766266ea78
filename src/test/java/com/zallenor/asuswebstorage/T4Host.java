package com.zallenor.asuswebstorage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IconContextMenuItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zallenor.homebox.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.GetInfoBySharecodeRequest;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.api.entity.GetShareCodeResponse;
import net.obmevia.aws.api.helper.GetShareCodeHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.CreateFolderModel;
import net.obmevia.aws.view.navigate.BrowseActivity;
import net.obmevia.aws.view.sharefrom.ShareCollectionActivity;
import net.obmevia.aws.view.sharefrom.SharedBrowseActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers for issue 11's sharing tests: rows, menus and the server's view of a share code. */
public class T4Host {

    /** Signs in as this user from the app's start, after signing out (as Settings does) the user signed in before. */
    public static Activity signIn(String user, String pwd) {
        if (AppHost.current != null) {
            ASUSWebstorage.logout(AppHost.current);
            AppHost.follow();
        }
        return AppHost.logInToMySync(user, pwd);
    }

    /** Signs in as this user and shows MySyncFolder holding a new folder of this name. */
    public static BrowseActivity mySyncWith(String user, String pwd, String folder) {
        BrowseActivity b = (BrowseActivity) signIn(user, pwd);
        folder(ASUSWebstorage.getApiCfg("0").MySyncFolderId, folder);
        b.refreshData(null);
        AppHost.follow();
        return b;
    }

    /** The share link the server gave for the owner's "Holiday". */
    public static String link;

    /** The owner shares "Holiday" (with "Day1" inside) from MySyncFolder; returns its entry id. */
    public static String ownerShares() throws Exception {
        AppHost.server("owner secret1", "other secret2");
        signIn("owner", "secret1");
        String id = folder(ASUSWebstorage.getApiCfg("0").MySyncFolderId, "Holiday");
        folder(id, "Day1");
        link = ((GetShareCodeResponse) new GetShareCodeHelper("1", id, true).process(ASUSWebstorage.getApiCfg("0"))).getUri();
        return id;
    }

    /** The other account signs in and opens its share collection from the slide menu. */
    public static ShareCollectionActivity otherOpensCollection() {
        ((AWSBaseSherlockActivity) signIn("other", "secret2")).shareCollectionBtFunction(null);
        AppHost.follow();
        return (ShareCollectionActivity) AppHost.current;
    }

    /** Types a share code into the add-share-code box of the share collection. */
    public static void addCode(ShareCollectionActivity sc, String code) {
        sc.addShareFunction(null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(code);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.follow();
    }

    /** The current screen browses the owner's shared "Holiday" folder. */
    public static void assertBrowsesHoliday() {
        if (!(AppHost.current instanceof SharedBrowseActivity)) throw new AssertionError(AppHost.screen(AppHost.current));
        ListView list = (ListView) AppHost.current.findViewById(R.id.s_browse_list);
        if (!"Day1".equals(entry(list, "Day1").display) || !"Holiday".contentEquals(((SharedBrowseActivity) AppHost.current).getSupportActionBar().getTitle()))
            throw new AssertionError(AppHost.screen(AppHost.current));
    }

    /** What the system does when the user follows a link this screen takes: starts it with a VIEW intent. */
    public static Activity view(Class<? extends Activity> screen, String url) {
        AppHost.current = Robolectric.buildActivity(screen, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        return AppHost.follow();
    }

    /** Creates a folder in the cloud with the app's own model (as another device of the user would). */
    public static String folder(String parent, String name) {
        long id = new CreateFolderModel(AppHost.current, ASUSWebstorage.getApiCfg("0")).create(Long.parseLong(parent), name, "");
        if (id <= 0) throw new AssertionError("folder not created: " + name);
        return String.valueOf(id);
    }

    /** The position of the list row whose entry name begins with this text. */
    public static int row(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (((FsInfo) a.getItem(i)).display.startsWith(text)) return i;
        }
        throw new AssertionError("no row '" + text + "' on " + AppHost.screen(AppHost.current));
    }

    public static FsInfo entry(ListView list, String text) {
        return (FsInfo) list.getAdapter().getItem(row(list, text));
    }

    public static void longPress(ListView list, String text) {
        int i = row(list, text);
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        AppHost.follow();
    }

    public static void click(ListView list, String text) {
        int i = row(list, text);
        list.performItemClick(null, i, i);
        AppHost.follow();
    }

    /** Picks the item with this label in the icon menu dialog now shown. */
    public static void pick(String label) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter a = d.getListView().getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (label.contentEquals(((IconContextMenuItem) a.getItem(i)).text)) {
                shadowOf(d).clickOnItem(i);
                AppHost.follow();
                return;
            }
        }
        throw new AssertionError("no menu item '" + label + "'");
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the server says of a share code (either form), asked with the signed-in account. */
    public static GetInfoBySharecodeResponse info(String code) throws Exception {
        ApiConfig c = ASUSWebstorage.getApiCfg("0");
        return new InfoRelayApi(c.getInfoRelay(), "", c.isPrivate).getInfoBySharecode(new GetInfoBySharecodeRequest(c.userid, c.getToken(), code));
    }
}

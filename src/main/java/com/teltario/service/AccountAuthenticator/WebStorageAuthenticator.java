/*
 * Answers the platform AccountManager's authenticator calls for this application's accounts.
 * Adding an account while none exists, confirming or updating credentials, and getAuthToken when
 * it cannot authenticate all return an intent for the add-account action. That intent is pinned to
 * a component chosen from activities signed like this package. getAuthToken returns the
 * AccountManager's cached token when there is one; otherwise it decrypts the stored password and
 * authenticates through AWSAuthenticator, whose setToken hook caches the new token. Before removal
 * is allowed, cached configuration, playback state, stored account info and the browse cache are
 * cleared.
 */
package com.teltario.service.AccountAuthenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.teltario.service.WebStorageAuthenticator.AWSAuthenticator;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.homebox.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.preferences.Ap;
import net.obmevia.aws.sqlite.helper.AccInfoHelper;

/**
 * Each method answers synchronously with a Bundle holding a result, an intent to start, or null.
 */
public class WebStorageAuthenticator extends AbstractAccountAuthenticator{

	private String TAG = "WebStorageAuthenticator";
	private Context mContext;
	/**
	 * Decrypts the stored account password in getAuthToken.
	 */
	private AESEncryptor mEncryptor;
	public WebStorageAuthenticator(Context context) {
		super(context);
		mContext = context;
		mEncryptor = new AESEncryptor(mContext);
		// Stores the application context in a static field of the application class, shared with
		// the rest of the application.
		ASUSWebstorage.applicationContext= mContext.getApplicationContext();
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response,
			String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options)
			throws NetworkErrorException {
		Bundle b;
        AccountManager mAccountManager = AccountManager.get(mContext);
        // Only one account of the type is allowed: if any exists, the result is an intent for a
        // dialog showing the duplicate-account message instead of the add-account screen.
        Account[] accs = mAccountManager.getAccountsByType(accountType);
        if(accs!=null && accs.length > 0) {
            // only one account is allowed, show a dialog instead
            Context applicationContext = mContext.getApplicationContext();
            Intent it = new Intent(applicationContext, AWSAuthenticatorDialogActivity.class);
            it.putExtra("message", mContext.getString(R.string.msg_account_manager_dupli_add));
            b = new Bundle();
            b.putParcelable(AccountManager.KEY_INTENT, it);
        } else {
            final Context applicationContext = mContext.getApplicationContext();
            final String action = applicationContext.getString(R.string.action_add_account);

            // The response rides in the intent so the started activity can report its result back
            // to the AccountManager.
            final Intent _intent = new Intent(action);
            _intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            Intent intent = getAddAccountIntent(_intent);
            b = new Bundle();
            b.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return b;

	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response,
			Account account, Bundle options) throws NetworkErrorException {
		Log.d(TAG, "Authenticator::confirmCredentials");

		// Confirming credentials reuses the add-account screen, with the account name carried
		// under KEY_ASUS_LOGIN_USER_ID.
		Intent intent = getAddAccountIntent(initAddAccountIntent(response,account));
		Bundle b = new Bundle();
		b.putParcelable(AccountManager.KEY_INTENT, intent);
		return b;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response,
			String accountType) {
		return null;
	}

	@Override
	public Bundle getAuthToken(final AccountAuthenticatorResponse response,
			final Account account, 
			final String authTokenType,
			Bundle options)
		throws NetworkErrorException {
		Log.d(TAG, "getAuthToken: " + authTokenType);
		
		// Extract the username and password from the Account Manager, and ask
		// the authenticator activity for a new authToken
		final AccountManager am = AccountManager.get(mContext);
		Bundle bret = null;
		
		// When decryption fails the password becomes empty; AWSAuthentication below receives the
		// whole decryptInfo rather than this string.
		AESEncryptor.DecryptInfo decryptInfo = mEncryptor.decryption(am.getPassword(account));
		final String password = decryptInfo.isDecryptOk ? decryptInfo.decryptText : "";
		
		// peekAuthToken reads only the AccountManager's cache and does not call back into this
		// authenticator, so a cached token is returned without any authentication.
		final String authToken = am.peekAuthToken(account, authTokenType);
		
		if ( null != authToken ) {
			bret = new Bundle();
			bret.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			bret.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			bret.putString(AccountManager.KEY_AUTHTOKEN, authToken);
		} else {
			// initialize brand and domain before authenticating
			ASUSWebstorage.brand = Res.getBrand(mContext.getApplicationContext());
			ASUSWebstorage.domain = Res.getDomain(mContext.getApplicationContext());
			Log.d(TAG, "detect password");
			if (null != password) {
				Log.d(TAG, TAG+ " authTokenType:" + authTokenType + " / " + "ConstantValue.TOKEN_TYPE_AWS" + ConstantValue.TOKEN_TYPE_AWS);
				// Only TOKEN_TYPE_AWS is authenticated here; any other type falls through to the
				// add-account intent below.
				if ( true == authTokenType.equals(ConstantValue.TOKEN_TYPE_AWS))
				{
					Log.d(TAG, "get token");
					// The anonymous subclass overrides setToken to cache the new token in the
					// AccountManager, so the next getAuthToken for this account and type is
					// answered by peekAuthToken.
					AWSAuthenticator authenticatorAWS = new AWSAuthenticator()
					{
						@Override
						protected void setToken(String token) {
							Log.d(TAG, "set token");
							am.setAuthToken(account, authTokenType, token );
						}
	
					};
					// The bundle from AWSAuthentication is returned as it is, with no intent
					// fallback.
					bret = authenticatorAWS.AWSAuthentication(account.name, decryptInfo, null, null, ConstantValue.GET_TOKEN);
					return bret;
				}
			}
			Log.d(TAG, "response:"+response.toString());
			// Reached when the password is null or the token type differs; the caller is asked to
			// show the add-account screen for this account.
			Intent intent = getAddAccountIntent(initAddAccountIntent(response,account));
			bret = new Bundle();
			bret.putParcelable(AccountManager.KEY_INTENT, intent);

		}

		return bret;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		// implement should return a different string for each possible
		// authtokentype string
		Log.d(TAG, "Authenticator::getAuthTokenLabel"+authTokenType);
		
		if ( authTokenType != null )
		{
			// For example, a type "x" gives the label "Access x"; a null type gives null.
			return (String) "Access " + authTokenType;
		}
		else
		{
			return null;
		}
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response,
			Account account, String[] features) throws NetworkErrorException {
		final Bundle result = new Bundle();
		/* return "false" or "true" decide support the features or not*/	
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT,false);
		return result;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options)
			throws NetworkErrorException {
		Log.d(TAG, "Authenticator::updateCredentials");

		// Same result as confirmCredentials: an add-account intent carrying the account name.
		Intent intent = getAddAccountIntent(initAddAccountIntent(response, account));
		Bundle b = new Bundle();
		b.putParcelable(AccountManager.KEY_INTENT, intent);
		return b;
	}
	@Override
	public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response,
			Account account) throws NetworkErrorException {

		// clear cached account state before the account is removed
		AreaApiConfig.apicfgmap.remove("0");
		ASUSWebstorage.accSetting=null;
		((ASUSWebstorage)mContext.getApplicationContext()).playList=null;
		((ASUSWebstorage)mContext.getApplicationContext()).playIdx=-1;
		AccInfoHelper.removeAccInfo(mContext.getApplicationContext());
		// The API config kept in the private AWSPrefs preferences is cleared as well.
		SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("AWSPrefs", Context.MODE_PRIVATE);
		Ap.clearApiCfg(sp);

		// The directory from getBrowseCacheRoot is passed to deleteFile last.
		File file = new File(ExternalStorageHandler.getBrowseCacheRoot());
		ASUSWebstorage.deleteFile(file);
		
		return super.getAccountRemovalAllowed(response, account);
	}
	
	/**
	 * Builds an add-account intent carrying the authenticator response and the account name; it is
	 * used by confirmCredentials, updateCredentials and the getAuthToken fallback.
	 */
	private Intent initAddAccountIntent(AccountAuthenticatorResponse response,Account account) {
		final Context applicationContext = mContext.getApplicationContext();
		final String action = applicationContext.getString(R.string.action_add_account);

		final Intent intent = new Intent(action);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		intent.putExtra(ConstantValue.KEY_ASUS_LOGIN_USER_ID, account.name);
		
		return intent;
	}
	
	/**
	 * action and intent are the same object, so the passed intent is changed in place, pinned to
	 * an explicit component, and returned.
	 */
	private Intent getAddAccountIntent(Intent action)
	{
		final Intent intent = action;
		final List<ActivityResolveInfo> list = getIntentList(intent);
		
		ComponentName componet = getStartComponent(list); 
		action.setComponent(componet);
		return intent;
	}
	
	private List<ActivityResolveInfo> getIntentList(Intent intent){
		return loadActivitiesLocked(intent);
	}
	/**
	 * Loads the activities that can handle the intent and are signed
	 * with the same certificate as this application.
	 */
	private List<ActivityResolveInfo> loadActivitiesLocked(Intent mIntent){
	    final List<ActivityResolveInfo> mActivites = new ArrayList<ActivityResolveInfo>();

	    if(mIntent != null){
        	final PackageManager packageManager = mContext.getPackageManager();
	        // Flags 0 returns every matching activity, not only those in the default category.
	        final List<ResolveInfo> apps = packageManager.queryIntentActivities(mIntent, 0);
	        final String ownPackage = mContext.getPackageName();

	        final int count = apps.size();
	        for(int i = 0; i < count; i++){
	            final ResolveInfo resolveInfo = apps.get(i);
	            // Entries without activity info, or from a package whose signature does not match
	            // this one, are skipped, so only same-signed activities are kept.
	            if(resolveInfo.activityInfo == null
	            		|| packageManager.checkSignatures(ownPackage, resolveInfo.activityInfo.packageName)
	            			!= PackageManager.SIGNATURE_MATCH){
	            	continue;
	            }
	            final ActivityResolveInfo info = new ActivityResolveInfo(resolveInfo);

	            mActivites.add(info);
	        }
	        
	    }
	    return mActivites;
	}
	
	/**
	 * activity is overwritten on each pass, and both catch blocks build the component from the
	 * entry reached when the throw happened. The list must hold at least one entry, because the
	 * component is built from activity after the loop.
	 */
	public ComponentName getStartComponent(List<ActivityResolveInfo> list) {
		ActivityInfo activity = null;
		ComponentName mComponetName;
		try {
			PackageManager packageManager = mContext.getApplicationContext().getPackageManager();
			for (int i = 0 ; i < list.size() ; i++)
			{
				ResolveInfo resolveInfo = list.get(i).resolveInfo;
			 	activity = resolveInfo.activityInfo;
				final ApplicationInfo applicationInfo = activity.applicationInfo;

			 	Intent offer = packageManager.getLaunchIntentForPackage(list.get(i).resolveInfo.activityInfo.packageName);

			}
		} catch (Exception e){
			mComponetName = new ComponentName(activity.applicationInfo.packageName, activity.name);
			return mComponetName;
		} catch (Throwable throwable) {
		 	mComponetName = new ComponentName(activity.applicationInfo.packageName, activity.name);
		 	return mComponetName;
		}
		// the last activity in the list is started
	 	mComponetName = new ComponentName(activity.applicationInfo.packageName, activity.name);
		return mComponetName;
	}

	/**
	 * A resolved activity together with a weight.
	 */
	public final class ActivityResolveInfo implements Comparable<ActivityResolveInfo>{

		public final ResolveInfo resolveInfo;
	    public float weight;

		public ActivityResolveInfo(ResolveInfo resolveInfo){
			this.resolveInfo = resolveInfo;
		}

		@Override
		public int hashCode(){
			// For example, weight 0.0f has bit pattern 0, giving hash 31.
			int hashcode = Float.floatToIntBits(weight) + 31;
			return hashcode;
		}

		@Override
		public boolean equals(Object other){
			boolean result = true;
			if(this == other ) {
			    result = true;
			} else if(other == null) {
			    result = false;
			} else if (getClass() != other.getClass()) {
			    result = false;
			} else {
			    ActivityResolveInfo temp = (ActivityResolveInfo)other;
			    // Comparing bit patterns makes NaN equal to NaN and 0.0f unequal to -0.0f, unlike
			    // ==.
			    if (Float.floatToIntBits(weight) != Float.floatToIntBits(temp.weight)){
			    	result = false;
			    }
			}
			return result;
		}
		
		@Override
		public int compareTo(ActivityResolveInfo other){
			// Subtracting raw bit patterns sorts by descending weight, since for non-negative
			// floats the bits grow with the value. For example, when this is 1.0f and other is
			// 2.0f, the result is positive, so 2.0f comes first.
			return Float.floatToIntBits(other.weight) - Float.floatToIntBits(weight);
		}

		@Override
		@SuppressWarnings("boxing")
		public String toString(){
			
			StringBuilder builder = new StringBuilder();
			builder.append("[");
			builder.append("resolveInfo:").append(resolveInfo.toString());
			// BigDecimal prints the float's exact binary value, for example 0.1f shows as
			// 0.100000001490116119384765625.
			builder.append("; weight:").append(new BigDecimal(weight));
			builder.append("]");
			
			return builder.toString();
		}
	}
}

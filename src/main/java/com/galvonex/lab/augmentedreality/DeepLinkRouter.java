/*
 * Keeps a deep-link URI in preferences and splits it into an action name, host, segment and query,
 * held in one shared instance. saveUri stores a URI and resets progress. The getters call loadUri,
 * which parses the stored string once and reuses the cached fields until clearStored nulls the
 * action. takeNextPrefix walks the segment four characters at a time, keeps its progress in a
 * preference, and drops the stored URI once the last full chunk is reached. start opens an
 * activity chosen by the application when a URI is stored.
 */
package com.galvonex.lab.augmentedreality;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galvonex.lab.ar.prefs.Preferences;
import com.galvonex.lab.ar.search.NearbySearch;

import java.util.HashMap;
import java.util.Map;

public final class DeepLinkRouter
{

    private static final String TAG;
    /**
     * Created eagerly in the static initializer, so getInstance needs no null check.
     */
    private static DeepLinkRouter singleton_ = new DeepLinkRouter();
    /**
     * Maps action names to codes, filled in the static block: home 0, node 1, search 2, link 3,
     * submit 4, form 5.
     */
    private static Map actionMap_;
    private String action;
    /**
     * Number of four-character chunks of segment that getPrefix returns. Only takeNextPrefix sets
     * it, so it is 0 before the first call.
     */
    private int count;
    /**
     * True when the first path segment contained "_b". isCodePending then reports nothing pending.
     */
    private boolean hasBackupSuffix;
    private String host;
    private String query;
    private String segment;

    private DeepLinkRouter()
    {
    }

    private static int getActionCode(String s)
    {
        int i;
        try
        {
            // An unknown or null name makes get return null, and unboxing it throws. The catch
            // turns that into -1.
            i = ((Integer)actionMap_.get(s)).intValue();
        }
        catch(NullPointerException e)
        {
            return -1;
        }
        return i;
    }

    public static DeepLinkRouter getInstance()
    {
        return singleton_;
    }

    private void loadUri(Context context)
    {
        // A non-null action means the URI was already parsed. clearStored nulls it so the next
        // call reads the preference again.
        if(action != null)
            return;
        Uri uri = null;
        try
        {
            uri = Uri.parse(Preferences.getString(context, "pref_action_uri"));
        }
        catch(Exception e)
        {
        }
        // Any exception while reading or parsing leaves uri null, and the fields keep their
        // earlier values.
        if(uri == null)
            return;
        String s = "";
        String s1 = "";
        String queryString;
        try
        {
            // With fewer than two path segments, get throws. s1 stays "" and the query becomes "".
            // If even get(0) fails, the action ends up "". Example: path /search_b/ABCDEFGH gives
            // action "search", backup flag true, segment "ABCDEFGH".
            s = uri.getPathSegments().get(0);
            s1 = uri.getPathSegments().get(1);
            queryString = uri.getQuery();
        }
        catch(Exception e)
        {
            queryString = "";
        }
        if(s != null && s.length() == 0);
        boolean flag;
        if(s.contains("_b"))
            flag = true;
        else
            flag = false;
        hasBackupSuffix = flag;
        if(hasBackupSuffix)
            s = s.replace("_b", "");
        action = s;
        host = uri.getHost();
        segment = s1;
        query = queryString;
        // The query string, decoded by getQuery, goes to NearbySearch as its API key.
        NearbySearch.getInstance().setApiKey(query);
    }

    /**
     * Resets the cached action, the stored URI and the chunk count, so the next load starts from
     * scratch.
     */
    public void clearStored(Context context)
    {
        action = null;
        Preferences.setString(context, "pref_action_uri", null);
        Preferences.setInt(context, "pref_action_taken_count", 0);
    }

    public int getActionCode(Context context)
    {
        loadUri(context);
        return getActionCode(action);
    }

    // The segment is consumed in chunks of four characters
    public String getPrefix(Context context)
    {
        loadUri(context);
        int i = count * 4;
        if(segment == null || i > segment.length())
            return null;
        else
            return segment.substring(0, i);
    }

    public String getQuery()
    {
        return query;
    }

    public String getSegment()
    {
        return segment;
    }

    public boolean hasAction(Context context)
    {
        loadUri(context);
        return action != null;
    }

    public boolean hasStoredUri(Context context)
    {
        return Preferences.getString(context, "pref_action_uri") != null;
    }

    /**
     * Does not call loadUri, so it reflects the last parsed URI. It is true only for codes 1 to 5
     * without "_b". "home" (0) and unknown names (-1) give false.
     */
    public boolean isCodePending()
    {
        return !hasBackupSuffix && getActionCode(action) > 0;
    }

    public void saveUri(Context context, Uri uri)
    {
        // Clearing first resets the cached action and the taken count. The new URI is then parsed
        // fresh, and its chunks start from the beginning.
        clearStored(context);
        Preferences.setString(context, "pref_action_uri", uri.toString());
    }

    public void start(Context context)
    {
        if(hasStoredUri(context))
        {
            loadUri(context);
            getActionCode(action);
            // The context must be an Activity whose application is an SPApp. NEW_TASK with
            // CLEAR_TOP finishes any activities above an existing instance of the target.
            Intent intent = new Intent(context, ((SPApp)((Activity)context).getApplication()).getActivityClass(1));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Needs a loaded URI with a non-null segment. Example with a 10-character segment (i = 2): the
     * first call stores 1 and returns 4 characters. The second call stores 2, clears the stored
     * URI and returns 8. Later calls return 8 again. An empty segment gives i = 0, so the URI is
     * cleared at once.
     */
    public String takeNextPrefix(Context context)
    {
        loadUri(context);
        int j = Preferences.getInt(context, "pref_action_taken_count");
        int i = segment.length() / 4;
        if(j < i)
        {
            j++;
            Preferences.setInt(context, "pref_action_taken_count", j);
        }
        if(j >= i)
            Preferences.setString(context, "pref_action_uri", null);
        count = j;
        return getPrefix(context);
    }

    static 
    {
        TAG = DeepLinkRouter.class.getSimpleName();
        actionMap_ = new HashMap();
        actionMap_.put("home", Integer.valueOf(0));
        actionMap_.put("node", Integer.valueOf(1));
        actionMap_.put("search", Integer.valueOf(2));
        actionMap_.put("link", Integer.valueOf(3));
        actionMap_.put("submit", Integer.valueOf(4));
        actionMap_.put("form", Integer.valueOf(5));
    }
}

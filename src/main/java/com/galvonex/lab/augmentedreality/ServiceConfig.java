/*
 * Holds the app's service settings in a process-wide singleton. It loads a menu tree and server
 * fields from QuerySetting.xml, keeps the bundled settings archive installed, and requests updates
 * from a timestamp URL. init must run first, because nearly every method uses the context and the
 * QuerySettingInstaller it creates. A typical order is updateServiceFiles to unpack the archive,
 * loadSettingsFile or ensureLoaded to parse the tree, then startUpdate, whose HTTP result goes to
 * UpdateDownloadCallback. Parsed times are written to preferences, and UrlPlaceholderResolver
 * reads updateTime, iconUpdateTime and appCode from this instance.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;

import com.galvonex.lab.ar.net.AppListener;
import com.galvonex.lab.ar.net.HttpRequestTask;
import com.galvonex.lab.ar.model.AppInfo;
import com.galvonex.lab.ar.model.FormField;
import com.galvonex.lab.ar.model.IndexedNode;
import com.galvonex.lab.ar.model.InfoItem;
import com.galvonex.lab.ar.model.MenuNode;
import com.galvonex.lab.ar.prefs.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

public class ServiceConfig implements ConfigListener {

    @SuppressWarnings("unused")
    private static final String TAG = ServiceConfig.class.getSimpleName();
    
    /**
     * Archive name from the app config's "service_setting_file", or "QuerySetting.zip" when that
     * entry is missing or empty. It is read once when the class loads, so the config must be
     * available by then.
     */
    public static final String SETTINGS_FILE = AppUtils.getInstance().getConfig().optString("service_setting_file").length() == 0 ?
            "QuerySetting.zip"
            :
            AppUtils.getInstance().getConfig().optString("service_setting_file")
            ;
    
    /**
     * Created when the class loads, so the constructor's listener registration happens on first
     * use of the class.
     */
    private static ServiceConfig INSTANCE = new ServiceConfig();

    /**
     * Menu tree from the last full parse. It stays null until loadFromStream parses a stream, and
     * clearSettings sets it back to null.
     */
    private MenuNode settings = null;
    private String settingsFileName;
    private String serviceFileName;
    private String updateUrl;
    private HttpRequestTask updateTask;

    /**
     * updateTime, lastUpdateTime, iconUpdateTime and appCode are package-visible, and
     * UrlPlaceholderResolver reads updateTime, iconUpdateTime and appCode. init reloads the three
     * times from preferences.
     */
    String updateTime = "";
    String lastUpdateTime = "";
    private String timestamp = "";
    private String serviceJson = "";
    String iconUpdateTime;
    private String iconUpdateValue;
    private String serverUrl;
    private String updateCode = "";
    private String serviceList = "";
    private String settingsVersion = "";
    private String settingsHash = "";
    private String serviceVersion;
    private String iconUrl;
    String appCode = "";
    private String baseUrl = "";
    private String query = "";
    private String appCodeValue;

    Context context;
    QuerySettingInstaller serviceStore;
    ResultCallback listener;

    /**
     * Resolves the placeholders in getUpdateUrl when the URL contains "$".
     */
    AppListener callback = new UrlPlaceholderResolver(this);

    private ServiceConfig() {
        AppUtils.getInstance().setListener(this);
    }

    /**
     * Requires parsed settings. The favourites node is added as one more top-level child under its
     * own id.
     */
    private void addFavoriteRootNode() {
        InfoItem rootNode = buildFavoriteRoot();
        settings.addChild(rootNode.getId(), rootNode);
    }

    /**
     * Looks for the top-level node whose id equals the config's "toolbar_fav_node_id". The
     * favourites entry is added only if that node has type "toolbar" and its first field is an
     * AppInfo keyed "toolbar"; otherwise nothing changes.
     */
    private void addToolbarFavorite() {
        InfoItem rootNodeItem = null;
        ArrayList rootNodeList = settings.getChildList();
        int nodeIndex = rootNodeList.size();
        String nodeId = AppUtils.getInstance().getConfig().optString("toolbar_fav_node_id");
        for (int i = 0; i < nodeIndex; i++) {
            InfoItem candidate = (InfoItem)rootNodeList.get(i);
            if (candidate.getId().equals(nodeId)) {
                rootNodeItem = candidate;
                break;
            }
        }
        if (rootNodeItem != null && rootNodeItem.getNodeType().equals("toolbar")) {
            FormField field = rootNodeItem.getChildAt(0);
            if (!(field instanceof AppInfo)) {
                return;
            }
            AppInfo infoField = (AppInfo)field;
            if (infoField.getKey().equals("toolbar")) {
                IndexedNode node = (IndexedNode)infoField;
                // Same shape as the entries built in buildFavoriteRoot, under the fixed id "1000".
                MenuNode itemToAdd = new MenuNode();
                itemToAdd.setId("1000");
                itemToAdd.setName(context.getString(AppUtils.getResourceId(context, "string", "main_serv_fav_name")));
                itemToAdd.setNodeType("db");
                itemToAdd.setImageUrl("N");
                itemToAdd.setTag("0");
                node.addItem(itemToAdd);
            }
        }
    }

    /**
     * Resets preferences to their defaults; updateServiceFiles calls this only when the archive is
     * installed for the first time.
     */
    private void clearSavedSettings() {
        Preferences.initDefaults(context);
    }

    /**
     * A missing saved version also counts as changed, because equals(null) is false.
     */
    private boolean isAppVersionChanged() {
        String version = Preferences.getString(context, "saved_appver");
        return !AppUtils.versionName.equals(version);
    }

    private void saveAppVersion() {
        Preferences.setString(context, "saved_appver", AppUtils.versionName);
    }

    public static ServiceConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing before startUpdate has created a task.
     */
    public void cancelUpdate() {
        if (updateTask != null) {
            updateTask.cancel(true);
        }
    }

    public boolean hasServiceFile() {
        return serviceStore.lacksNoQuerySettingEntry(SETTINGS_FILE);
    }

    public QuerySettingInstaller getServiceStore() {
        return serviceStore;
    }

    /**
     * Must be called before the other instance methods. The update URL comes from the
     * "querysetting_url" string resource, or from a fixed address when that resource id is 0. The
     * saved times are read back from preferences.
     */
    public void init(Context context) {
        this.context = context;
        settingsFileName = "QuerySetting.xml";
        serviceFileName = SETTINGS_FILE;
        int configUrlId = AppUtils.getResourceId(context, "string", "querysetting_url");
        if (configUrlId == 0) {
            updateUrl = "http://203.0.113.10/hipagesogo/timeStamp.asp";
        } else {
            updateUrl = context.getString(configUrlId);
        }
        if (updateUrl == null || updateUrl.length() == 0) {
            updateUrl = context.getString(configUrlId);
        }
        updateTime = (String) Preferences.getValue(context, "pref_service_updatetime", String.class);
        iconUpdateTime = (String) Preferences.getValue(context, "pref_service_icon_updatetime", String.class);
        lastUpdateTime = (String) Preferences.getValue(context, "pref_service_last_updatetime", String.class);
        serviceStore = new QuerySettingInstaller(context);
    }

    /**
     * Each call replaces the listener and the task. When the config asks for a server header and
     * no tree is loaded yet, the AppLayer section is read first, so getUpdateUrl uses the
     * server-given URL. The task is then run with that built URL.
     */
    public void startUpdate(ResultCallback listener) {
        this.listener = listener;

        updateTask = new HttpRequestTask(10000, 10000);
        updateTask.setCallback(new UpdateDownloadCallback(this));
        if (AppUtils.getInstance().getConfig().optBoolean("app_config_with_server_header") && getSettings() == null) {
            loadFromFile("AppLayer");
        }
        updateTask.execute(
                getUpdateUrl()
        );
    }

    /**
     * Parses a full settings document into the menu tree and the server fields, stores the update
     * times, and adds favourite nodes as configured. It returns false only when a
     * FileNotFoundException is raised, and the stream is closed in every case.
     */
    public boolean loadFromStream(InputStream stream) {
        boolean loadResult = true;
        try {
            SaxConfigParser parser = new SaxConfigParser(stream);
            settings = parser.getRootNode();
            updateTime = parser.getFirstText();
            timestamp = parser.getSecondText();
            serviceJson = parser.getThirdText();
            iconUpdateTime = parser.getIconUpdateTime();
            serverUrl = parser.getFileServerUrl();
            updateCode = parser.getFileServerUrlBackup();
            appCodeValue = parser.getAndroidAppVer();
            iconUpdateValue = parser.getAndroidAppDesc();
            serviceList = parser.getApServerUrl();
            settingsVersion = parser.getApServerUrlBackup();
            settingsHash = parser.getAndroidNewInfo();
            serviceVersion = parser.getDetailServerUrl();
            iconUrl = parser.getHintServerUrl();
            baseUrl = parser.getTimeStampUrl();
            query = parser.getTimeStampUrlBackup();
            // A non-empty query replaces the update URL, so base "B" with query "v=1" gives
            // "B?v=1"; an empty query keeps the previous URL.
            if (query != null && query.length() > 0) {
                updateUrl = baseUrl + "?" + query;
            }
            Preferences.setString(context, "pref_service_updatetime", updateTime);
            // The icon time is stored only when present, so an older saved value survives a
            // document that lacks one.
            if (iconUpdateTime != null && iconUpdateTime.length() > 0) {
                Preferences.setString(context, "pref_service_icon_updatetime", iconUpdateTime);
            }
            appCode = parser.getAppCode();
            stream.close();
            
            // The config flag also turns the preference on, so the favourites root stays enabled
            // on later loads even if the flag is removed.
            if (Preferences.isEnabled(context, "pref_favorite_root") 
                    || AppUtils.getInstance().getConfig().optBoolean("pref_favorite_root_enabled")) {
                if (!Preferences.isEnabled(context, "pref_favorite_root")) {
                    Preferences.setBoolean(context, "pref_favorite_root", true);
                }
                addFavoriteRootNode();
            }
            if (AppUtils.getInstance().getConfig().optBoolean("toolbar_fav_enabled")) {
                addToolbarFavorite();
            }
        } catch (FileNotFoundException e) {
            loadResult = false;
        } catch (IOException e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return loadResult;
    }

    /**
     * Reads only the AppLayer server fields and times and leaves the menu tree untouched. The copy
     * in filesDirPath is preferred; otherwise the copy under the "config_locale_folder" folder is
     * used. It returns false when the chosen file cannot be opened.
     */
    public boolean loadFromFile(String rootNodeId) {
        boolean loadResult = false;
        FileInputStream fis;
        try {
            if (FileUtils.fileExists(AppUtils.filesDirPath + File.separator + settingsFileName)) {
                fis = context.openFileInput(settingsFileName);
            } else {
                String locale = context
                        .getString(AppUtils.getResourceId(context, "string", "config_locale_folder"));
                fis = new FileInputStream(AppUtils.filesDirPath + File.separator + locale
                        + File.separator + settingsFileName);
            }
            try {
                // the AppLayer section is always read, whatever node id is passed
                SaxConfigParser parser = new SaxConfigParser(fis, "AppLayer");
                updateTime = parser.getFirstText();
                timestamp = parser.getSecondText();
                serviceJson = parser.getThirdText();
                iconUpdateTime = parser.getIconUpdateTime();
                serverUrl = parser.getFileServerUrl();
                updateCode = parser.getFileServerUrlBackup();
                appCodeValue = parser.getAndroidAppVer();
                iconUpdateValue = parser.getAndroidAppDesc();
                serviceList = parser.getApServerUrl();
                settingsVersion = parser.getApServerUrlBackup();
                settingsHash = parser.getAndroidNewInfo();
                serviceVersion = parser.getDetailServerUrl();
                iconUrl = parser.getHintServerUrl();
                baseUrl = parser.getTimeStampUrl();
                query = parser.getTimeStampUrlBackup();
                if (query != null && query.length() > 0) {
                    updateUrl = baseUrl + "?" + query;
                }
                loadResult = true;
                Preferences.setString(context, "pref_service_updatetime", updateTime);
                if (iconUpdateTime != null && iconUpdateTime.length() > 0) {
                    Preferences.setString(context, "pref_service_icon_updatetime", iconUpdateTime);
                }
                appCode = parser.getAppCode();
                fis.close();
            } catch (FileNotFoundException e) {
                loadResult = false;
            } catch (IOException e) {
                loadResult = true;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (FileNotFoundException e1) {
            loadResult = false;
        }
        return loadResult;
    }

    /**
     * Parses a tree without changing any state of this instance; a null stream gives null.
     */
    public MenuNode parseSettingsFromStream(InputStream input) {
        if (input == null) {
            return null;
        }
        SaxConfigParser parser = new SaxConfigParser(input);
        return parser.getRootNode();
    }

    /**
     * A URL containing "$" is returned with its placeholders resolved and no query added.
     * Otherwise, with a stored update time and an unchanged app version, base "U", time "123" and
     * icon time "45" give "U?dev=android&timeStamp=123&IconTimeStamp=45". With no stored time or a
     * new app version, the bundled "config_timestamp" and "config_icon_timestamp" strings are sent
     * instead.
     */
    public String getUpdateUrl() {
        String target = this.updateUrl;
        if (target.contains("$")) {
            return callback.transformUrl(target);
        }
        return (updateTime != null && updateTime.length() != 0 && !isAppVersionChanged()) ?
                
                updateUrl + "?dev=android&timeStamp=" + updateTime
                + "&IconTimeStamp=" + iconUpdateTime

        : 

                updateUrl + "?dev=android&timeStamp="
                + context.getString(AppUtils.getResourceId(context, "string", "config_timestamp"))
                + "&IconTimeStamp="
                + context.getString(AppUtils.getResourceId(context, "string", "config_icon_timestamp"))

        ;
    }

    /**
     * Returns true unless installPrivateZip throws an IOException.
     */
    public boolean deleteServiceFile() {
        try {
            serviceStore.installPrivateZip(SETTINGS_FILE);
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    public AppListener getCallback() {
        return callback;
    }

    /**
     * Installs the bundled archive in two cases. When no settings file exists yet, it copies and
     * unpacks the archive, resets all preferences and saves the version. When the app version has
     * changed, it does the same but resets only the two saved times to the bundled values.
     * Otherwise nothing is done. It returns false only if copying or unpacking throws.
     */
    public boolean updateServiceFiles() {
        if (!serviceStore.hasQuerySettingFile()) {
            try {
                serviceStore.copyQuerySetting(SETTINGS_FILE);
                serviceStore.extractZipEntries(new ZipInputStream(context.openFileInput(serviceFileName)));
                clearSavedSettings();
                saveAppVersion();
            } catch (IOException e) {
                return false;
            }
        } else if (isAppVersionChanged()) {
            try {
                serviceStore.copyQuerySetting(SETTINGS_FILE);
                serviceStore.extractZipEntries(new ZipInputStream(context.openFileInput(serviceFileName)));
                Preferences.setString(context, "pref_service_updatetime",
                        context.getString(AppUtils.getResourceId(context, "string", "config_timestamp")));
                Preferences.setString(context, "pref_service_icon_updatetime",
                        context.getString(AppUtils.getResourceId(context, "string", "config_icon_timestamp")));
                saveAppVersion();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses the full settings from the filesDirPath copy, or from the locale-folder copy when the
     * first is absent. A file that cannot be opened gives false.
     */
    public boolean loadSettingsFile() {
        boolean serviceLoadStatus = false;
        try {
            serviceLoadStatus = FileUtils.fileExists(AppUtils.filesDirPath + File.separator + settingsFileName) ?
                    loadFromStream(context.openFileInput(settingsFileName))
                    :
                    loadFromStream(new FileInputStream(AppUtils.filesDirPath + File.separator
                            + context.getString(AppUtils.getResourceId(context, "string", "config_locale_folder"))
                            + File.separator + settingsFileName));
        } catch (FileNotFoundException e) {
        }
        return serviceLoadStatus;
    }

    /**
     * Requires parsed settings. For each top-level service with a node id, it adds a "db" child
     * whose id is the service id plus "_s", so service "12" gives "12_s". The root itself has id
     * "1000" and the app version as its summary.
     */
    public InfoItem buildFavoriteRoot() {
        InfoItem rootNode = new InfoItem();
        rootNode.setId("1000");
        rootNode.setName(context.getString(AppUtils.getResourceId(context, "string", "main_serv_fav_name")));
        rootNode.setNodeType("node");
        rootNode.setSummary(AppUtils.versionName);
        ArrayList serviceList = settings.getChildList();
        int size = serviceList.size();
        for (int i = 0; i < size; i++) {
            InfoItem serviceItem = (InfoItem) serviceList.get(i);
            if (serviceItem.hasNodeId()) {
                MenuNode favoriteItem = new MenuNode();
                favoriteItem.setId(serviceItem.getId() + "_s");
                favoriteItem.setName(serviceItem.getName());
                favoriteItem.setNodeType("db");
                favoriteItem.setImageUrl("N");
                favoriteItem.setTag("0");
                rootNode.addChild(favoriteItem.getId(), favoriteItem);
            }
        }
        return rootNode;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getTimestamp() {
        return timestamp;
    }
    
    public String getServiceJson() {
        return serviceJson;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getUpdateCode() {
        return updateCode;
    }

    /**
     * Returns the parser's getAndroidAppVer value, not the appCode field used in URL placeholders.
     */
    public String getAppCode() {
        return appCodeValue;
    }

    /**
     * Returns the parser's getAndroidAppDesc value, not the iconUpdateTime field sent in the
     * update URL.
     */
    public String getIconUpdateTime() {
        return iconUpdateValue;
    }

    public String getServiceList() {
        return serviceList ;
    }

    public String getSettingsVersion() {
        return settingsVersion;
    }

    public String getSettingsHash() {
        return settingsHash;
    }

    /**
     * The settings name no default method for app and POI searches; null keeps the request's own.
     */
    public String getAppSearchMethod() {
        return null;
    }

    public String getPoiSearchMethod() {
        return null;
    }
    
    /**
     * Reads as true until disableUpdateInfo stores false.
     */
    public boolean isUpdateInfoEnabled() {
        return Preferences.getBoolean(context, "pref_service_update_info", true);
    }

    public void enableUpdateInfo() {
        Preferences.setBoolean(context, "pref_service_update_info", true);
    }

    public void disableUpdateInfo() {
        Preferences.setBoolean(context, "pref_service_update_info", false);
    }

    /**
     * Requires loaded settings, since the tree is read without a null check.
     */
    public ArrayList getServiceItems() {
        return settings.getChildList();
    }

    public MenuNode getSettings() {
        return settings;
    }

    /**
     * Parses only when no tree is held. A failed load leaves settings null, so the next call tries
     * again.
     */
    public void ensureLoaded() {
        if (settings == null) {
            loadSettingsFile();
        }
    }

    /**
     * Drops the tree so the next ensureLoaded parses the file again; System.gc only requests a
     * collection.
     */
    public void clearSettings() {
        settings = null;
        System.gc();
    }

}

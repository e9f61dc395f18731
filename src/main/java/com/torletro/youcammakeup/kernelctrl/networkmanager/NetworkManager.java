package com.torletro.youcammakeup.kernelctrl.networkmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.torletro.youcammakeup.SdkConfigLoader;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.InitResponse;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;
import com.pf.common.utility.RequestParams;

/**
 * The content server's URLs and the parameters every request carries. The domain is the one SDK
 * init chose (see updateDomain); until then it is the first configured init domain. The paths and
 * response formats are written down in the net notes of the project tools.
 */
public final class NetworkManager {

    private static final String TAG = "NetworkManager";

    /**
     * The "status" value of every server answer.
     */
    public enum ResponseStatus {
        OK,
        ERROR,
        NOT_FOUND,
        NOT_SUPPORT
    }

    private static volatile String domain = defaultDomain();

    private NetworkManager() {
    }

    private static String defaultDomain() {
        SdkConfigLoader.Config config = SdkConfigLoader.config;
        if (config != null && config.domains != null && !config.domains.isEmpty()) {
            return trimSlash(config.domains.get(0));
        }
        return "";
    }

    private static String trimSlash(String url) {
        String result = url == null ? "" : url.trim();
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    public static String getDomain() {
        return domain;
    }

    public static void setDomain(String newDomain) {
        if (TextUtils.isEmpty(newDomain)) {
            Log.w(TAG, "[setDomain] empty domain ignored");
            return;
        }
        domain = trimSlash(newDomain);
    }

    /**
     * Takes the https domain of the init answer, else its http domain, else its fallback domain.
     * An answer without any keeps the current domain (the init domain that answered is set by
     * the caller).
     */
    public static void updateDomain(InitResponse response) {
        if (response == null) {
            return;
        }
        String chosen = response.getHttpsDomain();
        if (TextUtils.isEmpty(chosen)) {
            chosen = response.getHttpDomain();
        }
        if (TextUtils.isEmpty(chosen)) {
            chosen = response.getFallbackDomain();
        }
        if (!TextUtils.isEmpty(chosen)) {
            setDomain(chosen);
        }
        Log.d(TAG, "[updateDomain] domain=" + domain);
    }

    /**
     * Absolute http(s) URLs are returned as they are; others are taken relative to the domain.
     * Null or empty stays empty.
     */
    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String lower = url.toLowerCase(java.util.Locale.US);
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file:")) {
            return url;
        }
        return domain + (url.startsWith("/") ? url : "/" + url);
    }

    /**
     * The parameters of SDK init: platform, product, version, versiontype, osversion and lang.
     */
    public static void appendSdkHeaders(RequestParams params) {
        SdkConfigLoader.Config config = SdkConfigLoader.config;
        params.add("platform", config != null ? config.platform : null);
        params.add("product", config != null ? config.product : null);
        params.add("version", config != null ? config.version : null);
        params.add("versiontype", config != null ? config.versionType : null);
        params.add("osversion", String.valueOf(Build.VERSION.SDK_INT));
        params.add("lang", NetworkConfig.getLanguage());
    }

    /**
     * The parameters of every other request: the SDK headers and the API key.
     */
    public static void appendHeaderInfos(RequestParams params) {
        appendSdkHeaders(params);
        params.add("apikey", NetworkConfig.apiKey);
    }

    public static boolean isNetworkAvailable() {
        try {
            Context context = AppContext.get();
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable t) {
            Log.w(TAG, "[isNetworkAvailable] failed", t);
            return false;
        }
    }

    /**
     * The paths of the content server, all on the domain SDK init chose.
     */
    public static final class ServerUrls {
        private ServerUrls() {
        }

        public static String getStatusUrl() {
            return domain + "/service/sdk/status";
        }

        public static String getSkuTreeUrl() {
            return domain + "/service/sdk/sku/tree";
        }

        public static String getSkuMetadataUrl() {
            return domain + "/service/sdk/sku/metadata";
        }

        public static String getSkuSetListUrl() {
            return domain + "/service/sdk/skuset/list";
        }

        public static String getSkuSetIdListUrl() {
            return domain + "/service/sdk/skuset/ids";
        }

        public static String getDefaultSkuSetUrl() {
            return domain + "/service/sdk/skuset/default";
        }

        public static String getLookListStatusUrl() {
            return domain + "/service/sdk/look/status";
        }

        public static String getLookListUrl() {
            return domain + "/service/sdk/look/list";
        }

        public static String getLookMetadataUrl() {
            return domain + "/service/sdk/look/metadata";
        }

        /**
         * mainBody picks the main-body variant of the template request.
         */
        public static String getGuidsUrl(boolean mainBody) {
            return domain + (mainBody ? "/service/sdk/template/guids/main" : "/service/sdk/template/guids");
        }

        public static String getTemplateListUrl() {
            return domain + "/service/sdk/template/ids";
        }

        public static String getProductMappingUrl() {
            return domain + "/service/sdk/mapping/products";
        }
    }

    /**
     * The same URLs under the names some request helpers use.
     */
    public static final class Urls {
        private Urls() {
        }

        public static String getStatusUrl() {
            return ServerUrls.getStatusUrl();
        }

        public static String getSkuSetListUrl() {
            return ServerUrls.getSkuSetListUrl();
        }
    }

    /**
     * No network connection.
     */
    public static class NoConnectionException extends RuntimeException {
        public NoConnectionException() {
            super("No network connection");
        }
    }

    /**
     * The server answered with a status other than OK.
     */
    public static class StatusErrorException extends RuntimeException {
        public StatusErrorException() {
            super("Server status is not OK");
        }

        public StatusErrorException(String message) {
            super(message);
        }
    }

    /**
     * The server does not know the requested template or item.
     */
    public static class TemplateNotFoundException extends RuntimeException {
        public TemplateNotFoundException(String message) {
            super(message);
        }
    }

    /**
     * The requested template is of a format this SDK does not support.
     */
    public static class TemplateNotSupportException extends RuntimeException {
        public TemplateNotSupportException(String message) {
            super(message);
        }
    }

    /**
     * Some requested ID-system data were not in the server's answer.
     */
    public static class IdSystemDataNotFoundException extends RuntimeException {
        public IdSystemDataNotFoundException(String message) {
            super(message);
        }
    }
}

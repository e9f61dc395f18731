/*
 * HTTP request task that runs a GET or POST through HttpURLConnection, reads the whole body as
 * text and turns it into the result with a response converter. Each run tries up to three times
 * with growing timeouts; a pause aborts at once instead of retrying. Tasks come from the Builder,
 * which fixes method, headers and priority. The Builder can also tie a task to an Activity, or
 * submit it straight to a NetworkTaskManager as a Single.
 */
package com.pf.common.network;

import android.app.Activity;
import android.util.Pair;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.renvivel.mcsdk.internal.DebugFlags;
import com.pf.common.check.Checks;
import com.pf.common.io.IO;
import com.torletro.uma.internal.SneakyThrow;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.TaskIdGenerator;

import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

public final class RequestTask<Result> extends NetworkTask<Result> {
    /**
     * Timeouts for the first two attempts; a third, longer attempt follows in requestWithRetry.
     */
    private static final List<Integer> RETRY_TIMEOUTS_MS = ImmutableList.of(3000, 6000);

    private final UrlUtils urlProvider;

    private final RequestMethod method;

    private final List<Pair<String, String>> headers;

    /**
     * Number from TaskIdGenerator, used only to tell runs apart in log lines.
     */
    private final int taskId;

    private final ResponseConverter<Result> responseConverter;

    /**
     * Written by the last attempt and read only for logging.
     */
    private int responseCode;

    public enum RequestMethod {
        POST("POST"),
        GET("GET");

        /**
         * The exact verb passed to setRequestMethod.
         */
        final String name;

        RequestMethod(String name) {
            this.name = name;
        }
    }

    private RequestTask(Builder<Result> builder) {
        super(builder.priority);
        urlProvider = builder.urlProvider;
        responseConverter = builder.responseConverter;
        method = builder.requestMethod;
        // The header list is fixed when the task is built, so later addHeader calls on the Builder
        // do not reach this task.
        headers = builder.headersBuilder.build();
        taskId = TaskIdGenerator.next();
    }

    @Override
    protected Result runImpl() {

        try {
            String url = urlProvider.getHttpRequest().getUrl();
            Log.d("RequestTask", "[runImpl#" + taskId + "] url=" + url);

            // Fetches the request again for the actual call, apart from the one used for the URL
            // log line above.
            String response = requestWithRetry(urlProvider.getHttpRequest());

            if (DebugFlags.Logging.http) {
                Log.d("RequestTask", "[runImpl#" + taskId + "] responseCode=" + responseCode + ", response=" + response);
            }

            return responseConverter.convert(response);

        } catch (Throwable e) {
            // Any failure, including one from the converter, leaves runImpl through
            // SneakyThrow.propagate instead of being wrapped.
            throw SneakyThrow.propagate(e);
        }

    }

    private String requestWithRetry(HttpRequest networkRequest) {
        // Example: both 3000 ms and 6000 ms attempts fail, so a third runs with 21000 ms and its
        // failure propagates; any success returns at once.
        for (int timeout : RETRY_TIMEOUTS_MS) {
            try {
                return requestByMethod(networkRequest, timeout);

            } catch (NetworkTask.AbortByPausedException e) {
                // A pause is not a network failure, so it is rethrown instead of starting the next
                // attempt.
                throw SneakyThrow.propagate(e);
            } catch (Throwable t) {
                if (DebugFlags.Logging.http) {
                    Log.w("RequestTask", "[request#" + taskId + "] failed. url=" + networkRequest.getUrl() + ", retry  timeout=" + timeout, t);
                }
            }
        }
        // Last attempt runs outside any catch, so its exception reaches runImpl.
        return requestByMethod(networkRequest, 21000);
    }

    private String requestByMethod(HttpRequest networkRequest, int timeout) {
        switch (method) {
            case GET: {
                return getRequest(networkRequest, timeout);
            }
            case POST: {
                return postRequest(networkRequest, timeout);
            }
        }

        // fail safe
        throw new AssertionError();
    }

    private String postRequest(HttpRequest request, int requestTimeoutMillis) {
        // Checks for a pause before any connection work.
        throwIfPaused();

        String result;
        InputStream inputStream = null;
        DataOutputStream out = null;
        HttpURLConnection httpConn = null;
        try {
            if (request == null) {
                throw new RuntimeException("Input HttpRequest is null");
            }
            // The post URL must be present even for a multipart upload, although that branch opens
            // getUrl instead.
            String inputUrl = request.getPostUrl();
            if (inputUrl == null) {
                throw new RuntimeException("Bad post url");
            }

            // The multipart branch is taken only when the content type is exactly
            // multipart/form-data and there are attachments; anything else is sent form-encoded.
            if (request.getContentType().equals("multipart/form-data") && request.hasAttachments()) {
                URL url = new URL(request.getUrl());
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setConnectTimeout(requestTimeoutMillis);
                httpConn.setReadTimeout(requestTimeoutMillis);
                // Sets a process-wide system property on every POST, not just for this connection.
                System.setProperty("http.maxConnections", "10");

                throwIfPaused();

                httpConn.setRequestMethod(method.name);
                httpConn.setRequestProperty("User-Agent", "Mozilla/5.0");

                // The boundary is the current time in hex between four equals signs; the same
                // string goes into the header and into writeMultipartBody.
                String BOUNDARY = "====" + Long.toHexString(System.currentTimeMillis()) + "====";

                httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

                // Custom headers are added after the defaults with addRequestProperty, so a
                // duplicate name adds a value instead of replacing it.
                for (Pair<String, String> e : this.headers) {
                    httpConn.addRequestProperty(e.first, e.second);
                }

                httpConn.setDoOutput(true);

                try {
                    out = new DataOutputStream(httpConn.getOutputStream());
                } catch (UnknownHostException ex) {
                    Log.e("RequestTask", "UnknownHostException :" + ex.getMessage());
                    throw ex;
                }

                // FILE UPLOAD
                request.writeMultipartBody(out, BOUNDARY);
            } else {
                URL url = new URL(inputUrl);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setConnectTimeout(requestTimeoutMillis);
                httpConn.setReadTimeout(requestTimeoutMillis);
                System.setProperty("http.maxConnections", "10");

                throwIfPaused();

                httpConn.setRequestMethod(method.name);
                httpConn.setRequestProperty("User-Agent", "Mozilla/5.0");
                httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                for (Pair<String, String> e : this.headers) {
                    httpConn.addRequestProperty(e.first, e.second);
                }
                // data will be written to the URL connection
                httpConn.setDoOutput(true);

                String reqString = request.getPostData();

                try {
                    out = new DataOutputStream(httpConn.getOutputStream());
                } catch (UnknownHostException ex) {
                    Log.e("RequestTask", "UnknownHostException :" + ex.getMessage());
                    throw ex;
                }

                // The body is sent as UTF-8 bytes and the stream is closed before the response is
                // read.
                out.write(reqString.getBytes("UTF-8"));
                out.flush();
                out.close();
            }

            // Unlike getRequest, no status range is checked here; the code is only recorded and
            // logged.
            responseCode = httpConn.getResponseCode();

            Log.d("RequestTask", "response code #" + taskId + "::" + responseCode);

            inputStream = httpConn.getInputStream();
            final BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            String inputLine;
            StringBuilder stringBuilder = new StringBuilder();
            // readLine drops line breaks, so a body of "a", newline, "b" comes back as "ab". The
            // pause check on each line lets a long read stop early.
            while ((inputLine = in.readLine()) != null) {
                throwIfPaused();
                stringBuilder.append(inputLine);
            }
            in.close();
            throwIfPaused();

            result = stringBuilder.toString();
        } catch (Throwable e) {
            throw SneakyThrow.propagate(e);
        } finally {
            // Stream and connection are released on every path, including a pause abort.
            IO.closeQuietly(inputStream);
            IO.closeQuietly(out);

            if (httpConn != null) {
                httpConn.disconnect();
            }
        }

        return result;

    }

    private String getRequest(HttpRequest request, int requestTimeoutMillis) {
        String result;

        // These two checks sit outside the try, so they throw plain RuntimeExceptions.
        if (request == null) {
            throw new RuntimeException("Input HttpRequest is null");
        }
        final String url = request.getUrl();
        if (url == null) {
            throw new RuntimeException("Bad get url");
        }

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL urlForGet = new URL(url);
            connection = (HttpURLConnection) urlForGet.openConnection();

            throwIfPaused();

            connection.setRequestMethod(method.name);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            for (Pair<String, String> e : this.headers) {
                connection.addRequestProperty(e.first, e.second);
            }
            // Timeouts are set before getResponseCode, which is where the connection is actually
            // made.
            connection.setConnectTimeout(requestTimeoutMillis);
            connection.setReadTimeout(requestTimeoutMillis);

            responseCode = connection.getResponseCode();

            Log.d("RequestTask", "response code #" + taskId + "::" + responseCode);

            // Example: a 404 or 503 throws with the server message and URL, so requestWithRetry
            // treats it like any other failure and tries again.
            if (400 <= responseCode && responseCode < 600) {
                throw new RuntimeException(connection.getResponseMessage() + ", url=" + url + ", responseCode=" + responseCode);
            }

            inputStream = connection.getInputStream();
            final BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            String inputLine;
            StringBuilder stringBuilder = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                throwIfPaused();
                stringBuilder.append(inputLine);
            }
            in.close();
            throwIfPaused();

            result = stringBuilder.toString();
        } catch (Throwable e) {
            throw SneakyThrow.propagate(e);
        } finally {
            IO.closeQuietly(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    @Override
    public String toString() {
        // Calls the URL provider again on each call, to show the current URL.
        return MoreObjects.toStringHelper("RequestTask")
                .add("requestMethod", method)
                .add("url", urlProvider.getHttpRequest().getUrl())
                .add("priority", getPriority())
                .toString();
    }

    public static final class Builder<Result> {

        private final UrlUtils urlProvider;

        private final ResponseConverter<Result> responseConverter;

        /**
         * Default when setPriority is not called.
         */
        private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;

        /**
         * Default when setRequestMethod is not called.
         */
        private RequestMethod requestMethod = RequestMethod.POST;

        /**
         * Optional; when set, each task built from this Builder is attached to a
         * NetworkLifecycleFragment on that Activity.
         */
        private Activity activity;

        private final ImmutableList.Builder<Pair<String, String>> headersBuilder = ImmutableList.builder();

        public Builder(UrlUtils urlProvider, ResponseConverter<Result> responseConverter) {
            this.urlProvider = Checks.checkNotNull(urlProvider, "urlUtils can't be null");
            this.responseConverter = Checks.checkNotNull(responseConverter, "responseConverter can't be null");
        }

        public Builder<Result> setPriority(NetworkTaskManager.TaskPriority priority) {
            this.priority = Checks.checkNotNull(priority, "priority can't be null");
            return this;
        }

        public Builder<Result> setActivity(Activity activity) {
            this.activity = Checks.checkNotNull(activity, "lifecycleActivity can't be null");
            return this;
        }

        public Builder<Result> setRequestMethod(RequestMethod requestMethod) {
            this.requestMethod = Checks.checkNotNull(requestMethod, "requestMethod can't be null");
            return this;
        }

        public Builder<Result> addHeader(String key, String value) {
            // Keeps headers in call order and rejects a null key or value at once.
            this.headersBuilder.add(new Pair<>(Checks.requireNonNull(key), Checks.requireNonNull(value)));
            return this;
        }

        /**
         * Builds a task without submitting it; each call makes a new task with a new id.
         */
        public RequestTask<Result> build() {
            Log.d("RequestTask", "[build] start");
            RequestTask<Result> task = new RequestTask<>(this);

            Log.d("RequestTask", "[build] task created");
            if (activity != null) {
                NetworkLifecycleFragment.attach(task, activity);
            }

            Log.d("RequestTask", "[build] end");
            return task;
        }

        /**
         * Builds a fresh task, as build does, and submits it through requestRx. Calling it twice
         * submits two separate requests.
         */
        public Single<Result> start(NetworkTaskManager networkTaskManager, Scheduler scheduler) {
            Log.d("RequestTask", "[start] start");

            RequestTask<Result> task = new RequestTask<>(this);
            Log.d("RequestTask", "[start] task created");

            if (activity != null) {
                NetworkLifecycleFragment.attach(task, activity);
            }

            Log.d("RequestTask", "[start] requestRx");

            Single<Result> result = networkTaskManager.requestRx(task, scheduler);

            Log.d("RequestTask", "[start] end");

            return result;
        }

    }
}

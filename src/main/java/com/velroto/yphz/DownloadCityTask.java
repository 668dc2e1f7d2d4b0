/*
 * Downloads one city's database zip in the background and shows progress as a bar drawn inside a
 * LinearLayout. doInBackground asks the server's update.php for an XML reply, and parseXml stores
 * its url and version values in fields. When a url is given and the version differs from the
 * city's current one, the zip is streamed to DB_PATH, unzipped and the new version recorded. The
 * cancelDownload and connectionError flags are shared by the background loop and the UI callbacks.
 * onPostExecute reports the outcome to the Handler: what=1 with the city id on success, what=2 on
 * error.
 */
package com.velroto.yphz;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Progress values are running byte counts, and the result is the same City that was passed in.
 */
public class DownloadCityTask extends AsyncTask<City, Integer, City> {

    private String dbVersion;
    /**
     * Read buffer size: 4096 bytes per chunk.
     */
    private int FILESIZE = 1024 * 4;
    /**
     * Content length of the zip response, used as the denominator for the progress percentage.
     */
    private long available;
    private String urladd;
    private boolean unZip = false;
    /**
     * Running total of bytes written so far, published after each chunk.
     */
    private int process;
    TextView textView;
    private FileUtils utils = new FileUtils();
    /**
     * Set by cancelDownload(); the write loop checks it before each chunk, and the UI callbacks
     * check it too.
     */
    private boolean cancelDownload = false;
    /**
     * Set by any caught exception in parsing, downloading or reading; onPostExecute turns it into
     * a what=2 message.
     */
    private boolean connectionError = false;

    LinearLayout linearLayout;
    Context context;
    Handler handler;

    public DownloadCityTask(final TextView textView, Context context, Handler handler,
                            LinearLayout layout) {
        super();
        this.textView = textView;
        this.context = context;
        this.handler = handler;
        linearLayout = layout;

    }

    /**
     * Stops the copy loop at its next chunk check and clears the bar; with isDeleteFile it also
     * removes the partial DB_PATH + cityId + ".zip".
     */
    public void cancelDownload(int cityId, boolean isDeleteFile) {
        cancelDownload = true;
        linearLayout.removeAllViews();
        Log.i("myTag", "cancel");
        if (isDeleteFile) {
            if (utils.isFileExist(PublicContactActivity.DB_PATH + cityId + ".zip")) {
                utils.deleteFile(PublicContactActivity.DB_PATH + cityId + ".zip");
            }
        }
    }

    @Override
    protected City doInBackground(City... param) {
        try {
            unZip = false;
            String db_Version_Old = param[0].dataVersion;
            int cityId = param[0].cityId;
            Log.i("downloadCity", cityId + "------" + param[0].cityName);
            // dv carries the city's current version, so the server can compare it with its own.
            String cityxml = "http://" + context.getString(R.string.server_api)
                    + "/update.php?city=" + cityId + "&dv=" + db_Version_Old
                    + "&" + WelcomeActivity.uniteAccess;
            // Called for its side effect of filling urladd and dbVersion.
            parseXml(cityxml);
            // Example: a stored version "3" and a server version "4" trigger a download; equal
            // versions skip it.
            if (urladd != null
                    && !dbVersion.equals(db_Version_Old)) {
                // Removes any earlier zip for this city before the new one is written.
                if (utils.isFileExist(PublicContactActivity.DB_PATH + cityId
                        + ".zip")) {
                    utils.deleteFile(PublicContactActivity.DB_PATH + cityId
                            + ".zip");
                }
                HttpClient httpClient = new DefaultHttpClient();
                // parseXml fetches the XML again and returns urladd, which serves as the zip
                // address.
                HttpGet httpGet = new HttpGet(parseXml(cityxml));
                Log.i("myTag", parseXml(cityxml));
                HttpResponse httpResponse = httpClient.execute(httpGet);
                available = httpResponse.getEntity().getContentLength();
                InputStream in = httpResponse.getEntity().getContent();
                write2SDFromInput(PublicContactActivity.DB_PATH, cityId
                        + ".zip", in);
                // The archive is unpacked only if the copy loop ran to the end of the stream with
                // no cancel and no error.
                if (!cancelDownload && !connectionError) {
                    PublicContactActivity.unzipFile(PublicContactActivity.DB_PATH,
                            PublicContactActivity.DB_PATH + cityId + ".zip");
                    unZip = true;
                    // Sent after unZip is set, so onProgressUpdate draws the bar at full layout
                    // width.
                    publishProgress((int) available);
                    DownloadDBActivity.modiCity(dbVersion, cityId);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            connectionError = true;
        }
        // The input City is returned so onPostExecute can read its cityId.
        return param[0];
    }

    /**
     * Walks the pull-parser events and keeps the text of each url and version element; if a tag
     * repeats, the last value wins. The return value is whatever urladd holds afterwards, so a
     * failed fetch returns the earlier value (null on first use).
     */
    public String parseXml(String url) {
        try {
            // 实例化一个xmlpull的工厂
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser(); // 由工厂产生xml解析器
            URL mUrl = new URL(url);
            URLConnection conn = mUrl.openConnection();
            // 设置连接网络超时时间
            conn.setConnectTimeout(5000);
            // 打开网络上输入流
            InputStream is = conn.getInputStream();
            parser.setInput(is, "UTF-8"); // 为Pull解释器设置要解析的XML数据
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String nodeName = parser.getName();
                        if ("url".equals(nodeName)) {
                            // nextText returns the element's text and moves the parser to its end
                            // tag.
                            urladd = parser.nextText();
                        }
                        if ("version".equals(nodeName)) {
                            dbVersion = parser.nextText(); // 获取version的内容
                        }

                        break;
                    default:
                        break;
                }
                eventType = parser.next(); // 进入下一个元素
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            connectionError = true;
        }
        return urladd;

    }

    /**
     * createNewFile returns false rather than failing when the file already exists.
     */
    public File createSDFile(String fileName) throws IOException {
        File file = new File(fileName);
        System.out.println("createSDFile" + fileName);
        file.createNewFile();
        return file;
    }

    /**
     * Copies the stream in FILESIZE chunks and publishes the running total after each write. For
     * example, three full reads publish 4096, 8192 and 12288.
     */
    public File write2SDFromInput(String path, String fileName,
                                  InputStream input) {
        File file = null;
        OutputStream output = null;

        try {
            file = createSDFile(path + fileName);
            output = new FileOutputStream(file);
            byte buffer[] = new byte[FILESIZE];
            int length;
            // The read runs before the cancel check, so one extra chunk may be read and then
            // dropped after a cancel.
            while ((length = input.read(buffer)) != -1 && !cancelDownload) {
                output.write(buffer, 0, length);

                publishProgress(process += length);
                output.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
            connectionError = true;
        } finally {
            try {
                input.close();
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Returns the connection's stream; if opening fails, it returns the anonymous stream whose
     * read returns 0 on every call.
     */
    public InputStream getInputStreamFromURL(String urlStr) {
        HttpURLConnection urlConn = null;
        InputStream is = new InputStream() {

            @Override
            public int read() throws IOException {
                return 0;
            }
        };
        try {
            URL url = new URL(urlStr);
            urlConn = (HttpURLConnection) url.openConnection();
            is = urlConn.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return is;
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (cancelDownload) {
            linearLayout.removeAllViews();
        } else {
            linearLayout.removeAllViews();
            float progress = (float) values[0] / available * 100;
            DecimalFormat df = new DecimalFormat();
            // This pattern has no decimals, so the percent is rounded to a whole number, and 99.6
            // becomes "100".
            df.applyPattern("#,###");
            String progressString = df.format(progress);
            LinearLayout.LayoutParams params;
            if (unZip) {
                params = new LinearLayout.LayoutParams(linearLayout.getWidth(), linearLayout
                        .getHeight());
            } else if (progressString.equals("100")) {
                params = new LinearLayout.LayoutParams(
                        (int) (linearLayout.getWidth() * 0.99),
                        linearLayout.getHeight());
            } else {
                params = new LinearLayout.LayoutParams((int) (linearLayout.getWidth()
                        * (progress / 100)), linearLayout.getHeight());
            }

            View view = new View(context);
            view.setBackgroundResource(R.drawable.download_proress_bg);
            view.setLayoutParams(params);

            linearLayout.addView(view);
            linearLayout.invalidate();
        }
    }

    @Override
    protected void onPostExecute(City result) {

        super.onPostExecute(result);
        linearLayout.removeAllViews();
        if (!cancelDownload && !connectionError) {
            Message message = new Message();
            message.what = 1;
            message.arg1 = result.cityId;
            handler.sendMessage(message);
        }
        if (connectionError) {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }

    }

    /**
     * Reads the whole text at a URL, joining lines with no separator. On failure it sets the outer
     * connectionError and returns whatever was read before the error.
     */
    public class HttpDownloader {

        private URL url = null;

        public String download(String urlStr) {
            StringBuffer sb = new StringBuffer();
            String line = null;
            BufferedReader buffer = null;
            try {

                url = new URL(urlStr);
                HttpURLConnection urlConn = (HttpURLConnection) url
                        .openConnection();
                urlConn.setConnectTimeout(5000);
                buffer = new BufferedReader(new InputStreamReader(urlConn
                        .getInputStream()));
                while ((line = buffer.readLine()) != null) {
                    sb.append(line);
                }

            } catch (Exception e) {
                e.printStackTrace();
                connectionError = true;
            } finally {
                try {
                    if (buffer != null) {
                        buffer.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return sb.toString();
        }
    }
}

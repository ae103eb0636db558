/*
 * Builds a link preview (title, image URL and a short description) for a URL by loading it in an
 * off-screen WebView and running XPath expressions over the page's HTML. The constructor chooses
 * the three expressions from a JSON list stored in common preferences, or uses built-in defaults
 * when no list is stored. fetch() creates the WebView and loads the URL. One second after the page
 * finishes, injected JavaScript passes the page HTML to InJavaScriptLocalObj.getSource, which
 * parses it on an io thread and reports the result to the callback on the main thread. cancel()
 * sets a flag that stops the callbacks and destroys the WebView, and every parse outcome also
 * releases the WebView.
 */
package io.ixrizo.community.ui.post;

import android.content.Context;
import android.net.http.SslError;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.melsania.jsbridge.WebInit;

import com.alibaba.fastjson.JSON;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

import io.ixrizo.community.bean.LinkResultData;
import io.ixrizo.community.json.link.LinkExpJson;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.ToastUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.DomSerializer;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 抓取链接数据
 */

public class FetchLinkData {

    private Context mContext;
    /**
     * XPath expression for the title; only the text of the first matching node is used.
     */
    private String mTitleExp;
    private String mImgExp;
    /**
     * XPath expression for the description; the texts of all matching nodes are joined and capped
     * at 100 characters.
     */
    private String mDcpExp;
    private String url;
    /**
     * One result object is kept for the whole instance, so fields set by an earlier getSource call
     * persist into a later one.
     */
    private LinkResultData linkResultData = new LinkResultData();

    /**
     * Set by cancel() and checked on the main thread before any callback, so results that arrive
     * after cancel are dropped.
     */
    private boolean isCancel;
    /**
     * WebView that is currently loading; null when none is active or after it has been released.
     */
    private BridgeWebView mWebView;

    /**
     * Only picks the XPath expressions here; nothing is loaded until fetch() is called.
     */
    public FetchLinkData(String url, FetchDataCallback fetchDataCallback, Context context) {
        this.url = url;
        dataCallback = fetchDataCallback;
        mContext = context;
        // An empty url leaves all three expressions null; fetch() then refuses to load.
        if (!TextUtils.isEmpty(url)) {
            //Judge user openLink host for read Data from Local parserJs and fetch Data exp.
            String parserJsData = AppInstances.getCommonPreference().getString("key_link_data", null);
            List<LinkExpJson> dataEXPJsons;
            if (!TextUtils.isEmpty(parserJsData)) {
                dataEXPJsons = JSON.parseArray(parserJsData, LinkExpJson.class);
                //judge is has host.
                for (LinkExpJson dataExpJson :dataEXPJsons) {
                    // Substring match rather than exact host comparison, so the first entry whose
                    // host appears anywhere in the URL wins, and the order of the stored list
                    // decides between candidates.
                    if (url.contains(dataExpJson.host)) {
                        mTitleExp = dataExpJson.title;
                        mImgExp = dataExpJson.img;
                        mDcpExp = dataExpJson.text;
                        break;
                    }
                }
                //运行到这里说明 没有Host,匹配默认 Host
                if(TextUtils.isEmpty(mTitleExp)){
                    // Also runs when a matched entry has an empty title expression; the entry
                    // whose host is the literal "*****" then overwrites all three expressions.
                    for (LinkExpJson linkExpJson : dataEXPJsons) {
                        if("*****".equals(linkExpJson.host)) {
                            mTitleExp =  linkExpJson.title;
                            mImgExp = linkExpJson.img;
                            mDcpExp = linkExpJson.text;
                            break;
                        }
                    }
                }
            } else {
                // No stored list: the title element, every body img src attribute (filtered later
                // to the first one containing http), and all paragraph text in the body.
                mTitleExp = "//title";
                mImgExp = "//body//img//@src";
                mDcpExp = "//body//p//text()";
            }
        }
    }

    /**
     * Suppresses the callbacks and releases the WebView; parsing already started still runs to the
     * end.
     */
    public void cancel() {
        isCancel = true;
        releaseWebView();
    }

    /**
     * Destroys and clears the WebView only if one exists, so the repeated calls from fetch,
     * cancel, onError and onNext do nothing when it is already gone.
     */
    private void releaseWebView() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Registered as java_obj in fetch(); getSource is called by the script injected in
     * onPageFinished.
     */
    public class InJavaScriptLocalObj {
        @JavascriptInterface
        public void getSource(final String html) {
            // Android calls JavaScript interface methods off the main thread; parsing is
            // subscribed on the io scheduler, and the result is observed on the main thread so
            // callbacks and WebView destruction happen there.
            Observable.unsafeCreate(new Observable.OnSubscribe<LinkResultData>() {
                @Override
                public void call(Subscriber<? super LinkResultData> subscriber) {
                    try {
                        long lastTime = System.currentTimeMillis();
                        InputSource inputSource = new InputSource(html);
                        HtmlCleaner cleaner = new HtmlCleaner();
                        // HtmlCleaner repairs possibly malformed HTML into a tag tree, and
                        // DomSerializer turns that tree into a W3C Document that javax.xml.xpath
                        // can query.
                        TagNode node = cleaner.clean(html);

                        Document doc = new DomSerializer(new CleanerProperties()).createDOM(node);

                        XPathFactory xpf = XPathFactory.newInstance();
                        XPath xPath = xpf.newXPath();

                        //取title
                        NodeList nodeTitle = (NodeList) xPath.evaluate(mTitleExp, doc, XPathConstants.NODESET);
                        if (nodeTitle.getLength() > 0) {
                            // Only the first matching node is used; Html.fromHtml decodes entities
                            // such as &amp;.
                            linkResultData.title = Html.fromHtml(nodeTitle.item(0).getTextContent()).toString();
                        }

                        //取img
                        NodeList nodeImg = (NodeList) xPath.evaluate(mImgExp, doc, XPathConstants.NODESET);
                        if (nodeImg.getLength() > 0) {
                            // Takes the first node whose text contains "http", so a relative path
                            // such as /a.png is skipped in favour of a later absolute URL.
                            for (int i = 0; i < nodeImg.getLength(); i++) {
                                if (!nodeImg.item(i).getTextContent().isEmpty() && nodeImg.item(i).getTextContent().contains("http")) {
                                    linkResultData.imgUrl = Html.fromHtml(nodeImg.item(i).getTextContent()).toString();
                                    break;
                                }
                            }
                        }

                        //取dcp
                        NodeList nodeDcp = (NodeList) xPath.evaluate(mDcpExp, doc, XPathConstants.NODESET);
                        if (nodeDcp.getLength() > 0) {
                            String content = "";
                            // Newlines are stripped, and the text is cut to 100 characters after
                            // each append: 60 then 70 characters give 130, which is cut to 100,
                            // and later nodes are still appended and cut again.
                            for (int i = 0; i < nodeDcp.getLength(); i++) {
                                String str = nodeDcp.item(i).getTextContent();
                                str = str.replace("\r", "").replace("\n", "");
                                content += str;
                                if (content.length() > 100) {
                                    content = content.substring(0, 100);
                                }
                            }
                            linkResultData.description = Html.fromHtml(content).toString();

                            // When no title node matched, the first 30 characters of the
                            // description become the title.
                            if (TextUtils.isEmpty(linkResultData.title)) {
                                if (linkResultData.description.length() > 30) {
                                    linkResultData.title = linkResultData.description.substring(0, 30);
                                } else {
                                    linkResultData.title = linkResultData.description;
                                }
                            }
                        }
                        // Only onNext is emitted; onCompleted is never signalled, and the
                        // subscriber's onCompleted does nothing.
                        subscriber.onNext(linkResultData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse or XPath exception becomes onError, which reports fetchFailed.
                        subscriber.onError(new Exception());
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<LinkResultData>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Failure is reported only if the fetch was not cancelled; the WebView is
                    // released in either case.
                    if (!isCancel && dataCallback != null) {
                        dataCallback.fetchFailed();
                    }
                    releaseWebView();
                }

                @Override
                public void onNext(LinkResultData data) {
                    if (!isCancel) {
                        // Fills whichever of title or description is empty from the other; when
                        // both are empty, the URL is used for both.
                        if (!TextUtils.isEmpty(data.title) && TextUtils.isEmpty(data.description)) {
                            data.description = data.title;
                        } else if (!TextUtils.isEmpty(data.description) && TextUtils.isEmpty(data.title)) {
                            data.title = data.description;
                        } else if (TextUtils.isEmpty(data.description) && TextUtils.isEmpty(data.title)) {
                            data.title = url;
                            data.description = url;
                        }
                        //Filter invalid data.
                        data.title = data.title.trim().replace("\t", "").replace("\n", "").replace("\r", "");
                        data.description = data.description.trim().replace("\t", "").replace("\n", "").replace("\r", "");

                        // The 30 and 100 character limits are applied again because the URL
                        // fallback or a copied field can be longer.
                        if (data.title.length() > 30) {
                            data.title = data.title.substring(0, 30);
                        }
                        if (data.description.length() > 100) {
                            data.description = data.description.substring(0, 100);
                        }
                        if (dataCallback != null) {
                            dataCallback.fetchSuccess(data);
                            // Cleared after the first success, so a later getSource call on this
                            // instance can report neither success nor failure.
                            dataCallback = null;
                        }
                    }
                    releaseWebView();
                }
            });
        }
    }

    /**
     * An empty url only shows a toast, and no callback fires. Otherwise any earlier WebView is
     * destroyed first, so one instance owns at most one WebView, and JavaScript is enabled because
     * the extraction script depends on it.
     */
    public void fetch() {
        if(TextUtils.isEmpty(url)){
            ToastUtil.showLENGTH_SHORT("url不能为空");
        } else {
            releaseWebView();
            BridgeWebView webView = new BridgeWebView(mContext);
            mWebView = webView;
            WebInit.init(webView, null, "3.8.0");
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.186 Safari/537.36");
            webView.setWebViewClient(new CustomWebViewClient(webView));
            // The name java_obj must match the window.java_obj reference in the script injected by
            // onPageFinished.
            webView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
            webView.loadUrl(url);
        }
    }

    final class CustomWebViewClient extends BridgeWebViewClient {

        public CustomWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            // The HTML is read one second after onPageFinished, so changes that page scripts make
            // to the DOM within that second are included.
            Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Long aLong) {
                    // innerHTML leaves out the html tag itself, so the script wraps the content in
                    // a head tag before passing it to getSource.
                    view.loadUrl("javascript:window.java_obj.getSource('<head>'+" +
                            "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }
            });
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL certificate error cancels the load instead of proceeding.
            handler.cancel();
        }
    }

    private FetchDataCallback dataCallback;
    /**
     * Both methods run on the main thread and never after cancel(); fetchSuccess fires at most
     * once per instance.
     */
    public interface FetchDataCallback{
        void fetchSuccess(LinkResultData fetchData);
        void fetchFailed();
    }
}

/*
 * Builds HTML pages for a WebView from a template in the app's assets, and loads them.
 * constructWebDetail reads the template through constructWebTemplate and places the body in it,
 * turning newlines into breaks when the body has no tags. It then fills in theme colours and
 * device width, and sets link and image visibility from network state. It marks right-to-left text
 * and, when offline, rewrites hrefs through disableLinks. loadWebPage hands the result to a
 * WebView, while linkLinks separately wraps bare URLs in anchors.
 */
package com.zalralor.helpers;

import android.content.res.AssetManager;
import android.util.Log;
import android.webkit.WebView;

import com.zalralor.app_19678.R;
import com.zalralor.config.ThemeManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Bidi;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebHelper {
    
    /**
     * Matches one tag: a '<', then any run of double-quoted strings, single-quoted strings or
     * characters other than quotes and '>', then '>'. So "<a href='x>y'>" matches as one tag,
     * while "a < b" has no closing bracket and does not match.
     */
    private final static String HTML_TAG_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";
    public static final String TAG = WebHelper.class.getName();
    
    /**
     * Reads an HTML template from the assets.
     * @return The template's lines joined together, or null if it can't be read
     */
    private static String constructWebTemplate(String htmlFilename) {
        // readLine strips line terminators and nothing is put back between lines, so the template
        // comes out as a single line.
        StringBuilder buf= new StringBuilder();
        AssetManager assets = App.get().getResources().getAssets();
        BufferedReader html = null;
        try {
            html = new BufferedReader(new InputStreamReader(assets.open(htmlFilename)));
            String str;
            while ((str = html.readLine()) != null) {
              buf.append(str);
            }
        } catch (IOException e) {
            Log.e(TAG, "", e);
            return null;
        } finally {
            try {
                if (html != null) html.close();
            } catch (IOException e) { Log.e(TAG, "", e); }
        }
        return buf.toString();
    }
    
    public static String constructWebDetail(String body) {
        return constructWebDetail(body, "htmltemplates/web_detail.html");
    }
    
    /**
     * Helper method to produce the HTML for WebView calls.
     * @return HTML for specific content type (Description, Bio, etc) from content sent.
     */
    public static String constructWebDetail(final String body,
            final String htmlFilename) {
        
        // When the template is empty or unreadable (per Utils.isEmpty), the method returns the
        // empty string.
        final String template = constructWebTemplate(htmlFilename);
        String result = "";

        if (!Utils.isEmpty(template)) {
            final ThemeManager themes = ThemeManager.get();
            // body must not be null, since it is run through a regex here and scanned for text
            // direction below.
            final boolean isHtml = isHtml(body);
            
            String linkedHtml = body;
            
            // Only tagless text is converted, e.g. "a\nb" becomes "a<br />b"; a body holding any
            // tag is taken as HTML and left as is.
            if (!isHtml) {
                linkedHtml = linkedHtml.replaceAll("\n", "<br />");
            }
            
            result = Strings.replaceValues(template, "$body$", linkedHtml);
            
            result = Strings.replaceValues(result, "$textcolor$", GraphicsHelper.removeAlpha(
                    themes.getColor(R.string.K_GLOBAL_TEXT_COLOR)));
            result = Strings.replaceValues(result, "$linkcolor$", GraphicsHelper.removeAlpha(
                    themes.getColor(R.string.K_ALT_TEXT_COLOR)));
            
            result = Strings.replaceValues(result, "$width$", String.valueOf(Utils.getDeviceWidth()));
            
            if (Utils.isNetworkUp()) {
                result = result.replace("$linkdisplay$", "").replace("$imgdisplay$",
                        "display: block;");
            } else {
                result = result.replace("$linkdisplay$", "display: none;").replace(
                        "$imgdisplay$", "display: none;");
            }
            
            // isLeftToRight is true only when the whole body resolves left-to-right, so one
            // right-to-left run adds the rtl class to the container. The body is scanned as given,
            // markup included.
            final Bidi bidi = new Bidi(body, Bidi.DIRECTION_LEFT_TO_RIGHT);
            if (!bidi.isLeftToRight()) {
                result = Strings.replaceValues(result, "class=\"container\"", "class=\"container rtl\"");
            }
            
            if (Utils.isNetworkUp()) {
                result = Strings.replaceValues(result, "$imgdisplay$", "display: block;");
            } else {
                result = Strings.replaceValues(result, "$imgdisplay$", "display: none;");
                result = disableLinks(result);
            }
        }

        return result;
    }

    public static void loadWebPage(WebView webview, String formattedContent){
        // The asset root is the base URL, so relative paths in the HTML resolve against files in
        // the app's assets.
        loadWebPage(webview, formattedContent, "file:///android_asset/");
    }
    
    public static void loadWebPage(WebView webview, String formattedContent, String baseUrl){
        
        if(webview != null){
            webview.clearCache(true);
            webview.loadDataWithBaseURL(baseUrl, formattedContent, "text/html", "UTF-8", null);
        }
    }
    
    public static String disableLinks(String text){
        
        try{
            // The non-greedy match replaces each attribute value on its own: href='a.html' and
            // href="b.html" each become href="javascript:void();". On any exception the text comes
            // back unchanged.
            final String pattern = "href=(\"|')(.*?)(\"|')";
            text = text.replaceAll(pattern, "href=\"javascript:void();\"");
        }catch(Exception e){ Log.e(TAG, "", e); }
        
        return text;
    }
    
    public static boolean isHtml(String content){
        final Pattern pattern = Pattern.compile(HTML_TAG_PATTERN);
        final Matcher matcher = pattern.matcher(content);
        return matcher.find(); 
    }
    
    public static String linkLinks(final String text) {
        String lText = text;
        try{
            Pattern p = Pattern.compile("(?<=\\b|\\s|\\A| |<b>)(?<!('|\")[>]?|http[s]?://)(http[s]?://|www[.])[-a-z0-9+&@#/%?=~_()|!:,.;]*[-a-z0-9+&@#/%!=~_()|]",
                    Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(lText);
            // each match is replaced where it stands, so a URL that appears twice is linked once each time
            StringBuffer linked = new StringBuffer();
            while (m.find()) {
              String urlStr = m.group();
              // A match holding "href" gets no appendReplacement, so the next append or appendTail
              // copies it unchanged.
              if (urlStr.indexOf("href") < 0) {
                if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                  urlStr = urlStr.substring(1, urlStr.length() - 1);
                } 
                
                String newUrl = urlStr;
                if (!newUrl.toLowerCase().startsWith("http://") && !newUrl.toLowerCase().startsWith("https://")) {
                    newUrl = "http://" + newUrl;
                }
                
                // the link is quoted, so it is put in literally
                m.appendReplacement(linked, Matcher.quoteReplacement(m.group().replace(urlStr,
                        Strings.formatString(urlStr, "<a href=\"%s\">%s</a>", newUrl, urlStr))));
              }                
            }
            lText = m.appendTail(linked).toString();
        }catch(Exception e){ Log.e(TAG, "", e); }
        
        return lText;
    }
}

package cn.kt.baselib.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.logistics.hs.R

/**
 * Shows a page: the "url" extra, or else the "content" extra as HTML; "title" names the screen.
 */
open class WebViewActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        setTitle(intent.getStringExtra("title") ?: "")
        val webView = findViewById<WebView>(R.id.webView)
        webView.webViewClient = WebViewClient()
        val url = intent.getStringExtra("url")
        if (url != null) webView.loadUrl(url)
        else webView.loadDataWithBaseURL(null, intent.getStringExtra("content") ?: "", "text/html", "utf-8", null)
    }
}

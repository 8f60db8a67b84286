/*
 * Opens an HttpURLConnection for a URL according to NetworkUtil.getNetworkType: through a gateway
 * with the real host in a header, through an HTTP proxy, or directly. The connection is returned
 * unconnected, so callers can still set the method and headers.
 */
package common.net.http;

import common.net.util.CommonUtil;
import common.util.NetworkUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class HttpConnection {

    public static HttpURLConnection getHttpConnection(String url) throws IOException {
        HttpURLConnection conn = null;

        switch (NetworkUtil.getNetworkType()) {
        case NetworkUtil.TYPE_CMWAP: {
            // 经由运营商网关访问，原主机名放在 X-Online-Host 中
            String host = new URL(url).getHost();
            // The host is read before the URL is rewritten, since the rewrite replaces it.
            conn = (HttpURLConnection) new URL(CommonUtil.replaceHostWith(url, "10.0.0.172")).openConnection();
            conn.setRequestProperty("X-Online-Host", host);
            break;
        }
        case NetworkUtil.TYPE_CTWAP: {
            // 经由 HTTP 代理访问
            InetSocketAddress inetSocketAddress = new InetSocketAddress("10.0.0.200", 80);
            Proxy proxy = new Proxy(Proxy.Type.HTTP, inetSocketAddress);
            conn = (HttpURLConnection) new URL(url).openConnection(proxy);
            break;
        }
        case NetworkUtil.TYPE_DIRECT: {
            conn = (HttpURLConnection) new URL(url).openConnection();
            break;
        }
        default: {
            // UnknownError is an Error, so callers that catch Exception, such as HttpGet, do not
            // handle it.
            throw new UnknownError("未知的网络类型");
        }
        }

        return conn;
    }
}

/*
 * Reports whether any network is currently connected, for example to skip requests when offline.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 判断网络的工具类
 */

public class NetworkUtils {/**
 *  判断网络连接是否可用
 */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm != null) {
                NetworkInfo[] infos;
                int i;
                // Below Lollipop it uses getAllNetworkInfo; on Lollipop and later it checks each
                // Network from getAllNetworks. The first connected entry returns true.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    infos = cm.getAllNetworkInfo();
                    if(infos != null) {
                        for(i = 0; i < infos.length; ++i) {
                            if(infos[i] != null && infos[i].isConnected()) {
                                return true;
                            }
                        }
                    }
                } else {
                    Network[] networks = cm.getAllNetworks();
                    if(networks != null) {
                        for(i = 0; i < networks.length; ++i) {
                            NetworkInfo nw = cm.getNetworkInfo(networks[i]);
                            if(nw != null && nw.isConnected()) {
                                return true;
                            }
                        }
                    }
                }

                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the service is null or an exception was thrown; both count as no
        // connection.
        return false;
    }


}

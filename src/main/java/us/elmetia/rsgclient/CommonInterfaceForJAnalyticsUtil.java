/*
 * Callback interface for dismissal of an analytics user-consent dialog.
 */
package us.elmetia.rsgclient;

public interface CommonInterfaceForJAnalyticsUtil {
    interface AnalyticsUserConsentDialog {
        void OnDismiss();
    }
}

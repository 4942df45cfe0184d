/*
 * Holds app-link entries (name, package, icon URL) together with two process-wide static lists of
 * them, one for front links and one for exit links; Activity_Exit fills the exit list.
 */
package world.media.gpsdriving.route.finder;

import java.util.ArrayList;

public class ExitItem {
    public static class AllLinkData {
        /**
         * Static, so the lists outlive any activity; the setters replace the reference rather than
         * copying, so the caller's list object is shared.
         */
        public static ArrayList<AllLinkData> front_link_data = new ArrayList<>();
        public static ArrayList<AllLinkData> Exit_link_data = new ArrayList<>();

        /**
         * Fields start as empty strings until the setters fill them.
         */
        String AppName = "";
        String PkgName = "";
        String AppIcon = "";
        public static ArrayList<AllLinkData> getFrontLinkData() {
            return front_link_data;
        }
        public static ArrayList<AllLinkData> getExitLinkData() {
            return Exit_link_data;
        }
        public static void setFrontLinkData(ArrayList<AllLinkData> activityitem) {
            AllLinkData.front_link_data = activityitem;
        }
        public static void setExitLinkData(ArrayList<AllLinkData> activityitem) {
            AllLinkData.Exit_link_data = activityitem;
        }
        public String getAppIcon() {
            return AppIcon;
        }
        public String getAppName() {
            return AppName;
        }
        public String getPkgName() {
            return PkgName;
        }

        public void setAppIcon(String appIcon) {
            AppIcon = appIcon;
        }
        public void setAppName(String appName) {
            AppName = appName;
        }
        public void setPkgName(String pkgName) {
            PkgName = pkgName;
        }
    }

}

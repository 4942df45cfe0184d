/*
 * Holds the directions answer as a tree: routes hold legs and legs hold steps, each with distance
 * and duration texts and start and end points. Every class is Serializable, so a whole parsed
 * answer can travel as an intent extra. Loc also carries a name filled in after parsing, which
 * travels with it.
 */
package world.media.gpsdriving.route.finder;

import java.io.Serializable;
import java.util.List;

/**
 * The directions service's answer, read by Gson: its field names are those of the JSON.
 */
public class RouteModel implements Serializable {
    /**
     * Compared with "OK" by isSuccess; other values are failure codes of the answer.
     */
    private String status;
    private List<Route> routes;

    public String getStatus() {
        return status;
    }

    public List<Route> getRoutes() {
        return routes;
    }

    public boolean isSuccess() {
        // False for a null status as well as for any other text.
        return "OK".equals(status);
    }

    public static class Route implements Serializable {
        private List<Leg> legs;

        public List<Leg> getLegs() {
            return legs;
        }
    }

    public static class Leg implements Serializable {
        private TextValue distance, duration;
        /**
         * Underscored names match the JSON keys, and so do the getters' names.
         */
        private String start_address, end_address;
        private Loc start_location, end_location;
        private List<Step> steps;

        public TextValue getDistance() {
            return distance;
        }

        public TextValue getDuration() {
            return duration;
        }

        public String getStart_address() {
            return start_address;
        }

        public String getEnd_address() {
            return end_address;
        }

        public Loc getStart_location() {
            return start_location;
        }

        public Loc getEnd_location() {
            return end_location;
        }

        public List<Step> getSteps() {
            return steps;
        }
    }

    public static class Step implements Serializable {
        private TextValue distance, duration;
        private Loc start_location, end_location;
        private String html_instructions;

        public TextValue getDistance() {
            return distance;
        }

        public TextValue getDuration() {
            return duration;
        }

        public Loc getStart_location() {
            return start_location;
        }

        public Loc getEnd_location() {
            return end_location;
        }

        public String getHtml_instructions() {
            return html_instructions;
        }
    }

    public static class TextValue implements Serializable {
        private String text;

        public String getText() {
            return text;
        }
    }

    public static class Loc implements Serializable {
        /**
         * Kept as strings so the JSON number's text is kept as written: 2 stays "2" and 1.5 stays
         * "1.5".
         */
        private String lat, lng;
        /** Set by the reverse geocoder; not part of the JSON. */
        private String name;

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public void setName(String name) {
            this.name = name;
        }

        /** The HTML shown for this point: its name, once known, above its coordinates. */
        public String toLocation() {
            // With name "Ward" and point 1.5, 2.5 this gives "Ward<br>1.5, 2.5". A null or empty
            // name gives just "1.5, 2.5".
            return (name == null || name.isEmpty() ? "" : name + "<br>") + lat + ", " + lng;
        }
    }
}

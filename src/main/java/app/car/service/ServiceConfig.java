/*
 * Three parallel arrays with one entry per service: the same index gives the package, the service
 * class in it and the name used to bind to it.
 */
package app.car.service;

public class ServiceConfig {

    /**
     * Keep all three arrays the same length and in the same order.
     */
    public static final String packageNames [] = {"com.tw.canuart", "com.tw.ac", "com.tw.carapps", "com.tw.car", "com.tw.canuart_track"};
    public static final String serviceClassNames [] = {"com.tw.canuart.MainService", "com.tw.ac.AirService", "com.tw.carapps.CarService", "com.tw.car.CarService", "com.tw.canuart_track.Canuat_TrackService"};
    public static final String bindServiceNames [] = {"com.tw.canuart.MainService.Bind", "com.tw.ac.AirService.Bind", "com.tw.carapps.CarService.Bind", "com.tw.car.CarService.Bind", "com.tw.canuart_track.Canuat_TrackService.Bind"};

}

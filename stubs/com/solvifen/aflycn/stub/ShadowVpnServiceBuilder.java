// Stand-in for the phone's tun device: a Robolectric shadow of VpnService.Builder (registered in
// src/test/resources/robolectric.properties). It keeps what the service configured and, instead of
// opening a tun interface, establish() hands back one end of a pipe. No packet goes anywhere.
package com.solvifen.aflycn.stub;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    private static volatile ShadowVpnServiceBuilder last;

    @RealObject
    private VpnService.Builder builder;

    private final List<String> addresses              = new ArrayList<>();
    private final List<String> routes                 = new ArrayList<>();
    private final List<String> dnsServers             = new ArrayList<>();
    private final List<String> allowedApplications    = new ArrayList<>();
    private final List<String> disallowedApplications = new ArrayList<>();
    private String               session;
    private int                  mtu;
    private ParcelFileDescriptor established;
    /** the pipe's other end, kept open while the interface is */
    private ParcelFileDescriptor peer;

    /**
     * The builder whose establish() was called last, or null before any.
     */
    public static ShadowVpnServiceBuilder last() {
        return last;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return builder;
    }

    /**
     * Any value is stored here, while the platform builder throws IllegalArgumentException for an
     * MTU of zero or less.
     */
    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        this.mtu = mtu;
        return builder;
    }

    /**
     * The address and prefix are kept as unchecked text; the platform builder throws
     * IllegalArgumentException for a bad address or a prefix length out of range.
     */
    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName)
            throws PackageManager.NameNotFoundException {
        // as on the phone: installed packages only, and not mixed with disallowed ones
        if (!disallowedApplications.isEmpty()) {
            throw new UnsupportedOperationException("addDisallowedApplication already called");
        }
        outerService().getPackageManager().getApplicationInfo(packageName, 0);
        allowedApplications.add(packageName);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName)
            throws PackageManager.NameNotFoundException {
        if (!allowedApplications.isEmpty()) {
            throw new UnsupportedOperationException("addAllowedApplication already called");
        }
        outerService().getPackageManager().getApplicationInfo(packageName, 0);
        disallowedApplications.add(packageName);
        return builder;
    }

    /**
     * Unlike VpnService.Builder on a device, which returns null while the service is not prepared
     * and throws IllegalStateException for an invalid configuration, this returns a pipe end
     * whenever the pipe can be made, and no tun interface exists.
     */
    @Implementation
    protected ParcelFileDescriptor establish() {
        try {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            established = pipe[0];
            peer = pipe[1];
        } catch (IOException e) {
            return null;
        }
        last = this;
        return established;
    }

    private VpnService outerService() {
        try {
            Field outer = VpnService.Builder.class.getDeclaredField("this$0");
            outer.setAccessible(true);
            return (VpnService) outer.get(builder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<String> getAddresses() {
        return addresses;
    }

    public List<String> getRoutes() {
        return routes;
    }

    public List<String> getDnsServers() {
        return dnsServers;
    }

    public List<String> getAllowedApplications() {
        return allowedApplications;
    }

    public List<String> getDisallowedApplications() {
        return disallowedApplications;
    }

    public String getSession() {
        return session;
    }

    public int getMtu() {
        return mtu;
    }

    /**
     * The descriptor establish() handed to the service (closed once the service closes it).
     */
    public ParcelFileDescriptor getInterface() {
        return established;
    }
}

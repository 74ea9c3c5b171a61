/*
 * Asks for location permission, then subscribes to fused location updates. Each location result is
 * reverse-geocoded on an io thread into one English Address, and the first match is posted to the
 * server through ApiService.updateGeo. startLocationUpdates starts the chain. stopLocationUpdates
 * removes the same callback, so the two should be called as a pair. The activity is held weakly,
 * so every step re-reads it and may find it gone.
 */
package com.common.app.location;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;

import base.util.log.Logger2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.common.app.account.ApiClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.permission.PermissionUtils;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import androidx.core.content.ContextCompat;

public class LocationHelper {
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Weak so this helper does not keep a finished activity alive; get() can return null at any
     * later step.
     */
    private WeakReference<Activity> activityRef;
    private LocationRequest locationRequest;

    public LocationHelper(Activity activity) {
        activityRef = new WeakReference<>(activity);
        locationRequest = new LocationRequest();
        locationRequest.setPriority(100);
        // 10 * 60 * 1000 = 600,000, passed to both setInterval and setFastestInterval.
        locationRequest.setInterval(10 * 60 * 1000);
        // Both values are in milliseconds, i.e. ten minutes. Setting the fastest interval equal to
        // the interval keeps updates requested by other apps from arriving here any sooner.
        locationRequest.setFastestInterval(10 * 60 * 1000);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
    }

    /**
     * This one instance is both registered and removed, and removal matches by instance, so it
     * must not be replaced between start and stop.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // The batch can carry several fixes; only the most recent is geocoded.
            Location location = locationResult.getLastLocation();
            if (location != null) {
                Logger2.log("location result:" + location.getLatitude() + "|" + location.getLongitude());
                reverseGeocode(location);
            } else {
                Logger2.log("location result: location is null");
            }
        }
    };

    private void reverseGeocode(final Location location) {
        Observable.create(new ObservableOnSubscribe<Address>() {
            @Override
            public void subscribe(ObservableEmitter<Address> emitter) throws Exception {
                // Locale.ENGLISH makes the uploaded country and city names English whatever the
                // device language.
                Geocoder geocoder = new Geocoder(activityRef.get(), Locale.ENGLISH);
                // 根据经纬度获取地址
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                // At most one address was asked for. An empty list makes get(0) throw, which
                // Observable.create routes to onError, so nothing is uploaded and the error is
                // logged.
                emitter.onNext(addresses.get(0));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Address>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Address address) {
                // Runs on the main thread after the blocking geocoder call has finished on an io
                // thread; each address triggers one upload.
                uploadAddress(address);
            }

            @Override
            public void onError(Throwable e) {
                Logger2.log("location onError:" + e.toString());
            }

            @Override
            public void onComplete() {

            }
        });
    }


    private boolean isPlayServicesAvailable(Activity context) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Any result code other than 0 counts as unavailable, and startLocationUpdates then stops
        // before asking for permissions.
        if (resultCode == 0) {
            return true;
        }
        return false;
    }

    private void uploadAddress(Address address) {
        Logger2.log("location info:" + address.toString());
        // Longitude comes first to match updateGeo's parameter order; the locality fills city and
        // the country code fills iso. The success result is discarded.
        ApiClient.getInstance().getApiService().updateGeo(address.getLongitude(), address.getLatitude(), address.getCountryName(), address.getLocality(), address.getCountryCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object info) {

                    }
                });
    }

    private void requestLocationUpdates() {
        if (fusedLocationClient != null) {
            // Either fine or coarse permission is enough; the method returns without subscribing
            // only when both are denied.
            if (activityRef.get() != null) {
                // 检查权限
                if (ContextCompat.checkSelfPermission(activityRef.get(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(activityRef.get(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // Looper.myLooper() delivers callbacks on the calling thread's looper, so this must
            // run on a thread that has one.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        }
    }

    public void startLocationUpdates() {
        if (activityRef.get() != null && isPlayServicesAvailable(activityRef.get())) {
            // Updates begin only from the grant callback; a denial leaves location off without
            // retrying.
            PermissionUtils.requestPermissions(activityRef.get(), new PermissionUtils.PermissionCallback() {
                @Override
                public void onPermissionGranted(String permission) {
                    requestLocationUpdates();
                }

                @Override
                public void onPermissionDenied(String permission, boolean shouldShowRationale) {

                }
            }, PermissionUtils.locationPermissions);
        }
    }

    public void stopLocationUpdates() {
        if (fusedLocationClient != null) {
            // Unregisters by the shared callback instance, the same one passed to
            // requestLocationUpdates.
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }
}

/*
 * Static RxJava helpers used across the library. Retrofit services come either from the app's
 * shared repository manager or from a freshly built client with one timeout. Response envelopes
 * (BaseResponse, BaseList) are unwrapped by map steps that throw ApiException when isSuccess is
 * false, so failures arrive in onError. The observable family adds retries, thread switching,
 * lifecycle binding until DESTROY and an optional progress dialog. location wraps a one-shot AMap
 * fix and stores the corrected coordinates in mLocation, and the reflection pair rebuilds an
 * injected object through its generated _Factory class from the values of its own @Inject fields.
 */
package com.cyletec.librxutils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.integration.lifecycle.ActivityLifecycleable;
import com.jess.arms.integration.lifecycle.FragmentLifecycleable;
import com.jess.arms.integration.lifecycle.Lifecycleable;
import com.jess.arms.utils.ArmsUtils;
import com.jess.arms.utils.RxLifecycleUtils;
import com.cyletec.librxutils.entity.BaseDocList;
import com.cyletec.librxutils.entity.BaseList;
import com.cyletec.librxutils.entity.BaseResponse;
import com.cyletec.librxutils.exception.ApiException;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.xuqiqiang.uikit.utils.Utils;
import com.xuqiqiang.uikit.view.CustomProgressDialog;
import com.xuqiqiang.uikit.view.dialog.BaseDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Provider;

import me.jessyan.rxerrorhandler.handler.RetryWithDelay;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RxUtils {

    private static final String TAG = "RxUtils";

    /**
     * Uses the app-wide repository manager rather than building a Retrofit of its own as the
     * overload below does.
     */
    public static <T> T retrofit(Context context, Class<T> tClass) {
        IRepositoryManager iRepositoryManager = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager();
        return iRepositoryManager.obtainRetrofitService(tClass);
    }

    /**
     * Each call builds a new OkHttpClient and Retrofit; the one timeout in seconds applies to
     * connect, read and write, and the app's shared Gson does the JSON conversion.
     */
    public static <T> T retrofit(Context context, Class<T> tClass, String serverUrl, long timeOutSeconds) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .client(new OkHttpClient.Builder()
                        .connectTimeout(timeOutSeconds, TimeUnit.SECONDS)
                        .readTimeout(timeOutSeconds, TimeUnit.SECONDS)
                        .writeTimeout(timeOutSeconds, TimeUnit.SECONDS).build())
                .addConverterFactory(GsonConverterFactory.create(
                        ArmsUtils.obtainAppComponentFromContext(context).gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        return retrofit.create(tClass);
    }

    /**
     * Throwing inside map turns an unsuccessful response into onError; a successful one emits
     * getData, and since RxJava 2 rejects a null from map, a success with null data also ends in
     * onError.
     */
    public static <T> Observable<T> data(Observable<BaseResponse<T>> observable) {
        return observable.map(tBaseResponse -> {
            if (!tBaseResponse.isSuccess()){
                throw new ApiException("网络异常");
            }
            return tBaseResponse.getData();
        });
    }

    /**
     * Retry and threading are applied first, then the lifecycle binding as the outermost stage.
     */
    public static <T> Observable<T> observable(Observable<T> observable, Lifecycleable lifecycleable) {
        return observable(observable).compose(bindToLifecycle(lifecycleable));
    }

    public static <T> Observable<T> observable(Lifecycleable lifecycleable, Observable<T> observable) {
        return observable(observable, lifecycleable);
    }

    /**
     * The success check sits before retryWhen, so an unsuccessful response is retried like a
     * network error: RetryWithDelay(2, 1) resubscribes up to twice, one second apart, resending
     * the request. A null lifecycleable skips the binding.
     */
    public static <T> Observable<T> observableData(Lifecycleable lifecycleable, Observable<BaseResponse<T>> observable) {
        Observable<T> tObservable = observable.map(tBaseResponse -> {
            if (!tBaseResponse.isSuccess())
                throw new ApiException("网络异常");
            return tBaseResponse.getData();
        }).retryWhen(new RetryWithDelay(2, 1)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        if (lifecycleable != null) {
            return tObservable.compose(bindToLifecycle(lifecycleable));
        } else {
            return tObservable;
        }
    }

    public static <T> Observable<T> observableData(Observable<BaseResponse<T>> observable) {
        return observableData(null, observable);
    }


    /**
     * For calls whose payload is not needed: emits true on success and throws ApiException
     * otherwise.
     */
    public static Function<BaseResponse, Boolean> getBaseExceptionFunction() {
        return baseResponse -> {
            if (!baseResponse.isSuccess())
                throw new ApiException("网络异常");
            return true;
        };
    }

    /**
     * retryWhen comes before subscribeOn, so each resubscription also runs on the io scheduler;
     * results are delivered on the main thread.
     */
    public static <T> Observable<T> observable(Observable<T> observable) {
        Observable<T> tObservable = observable.retryWhen(new RetryWithDelay(2, 1)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        return tObservable;
    }

    /**
     * Same retry as observable, but results stay on an io thread, for work that does not touch
     * views.
     */
    public static <T> Observable<T> observableIO(Observable<T> observable) {
        Observable<T> tObservable = observable.retryWhen(new RetryWithDelay(2, 1)).subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
        return tObservable;
    }

    /**
     * Binds unconditionally, with no null check as in observableData, so the lifecycle given here
     * goes straight to bindToLifecycle.
     */
    public static <T> Observable<T> observableIO(Observable<T> observable, Lifecycleable lifecycleable) {
        Observable<T> tObservable = observable.retryWhen(new RetryWithDelay(2, 1)).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).compose(bindToLifecycle(lifecycleable));
        return tObservable;

    }

    /**
     * BaseList carries its own success flag, so it is checked directly rather than through a
     * BaseResponse.
     */
    public static <T> Observable<List<T>> list(Observable<BaseList<T>> observable) {
        return observable.map(tBaseList -> {
            if (!tBaseList.isSuccess())
                throw new ApiException("网络异常");
            return tBaseList.getData();
        });
    }

    /**
     * Keeps only the docs; listDocWithSize below returns the whole BaseDocList when the caller
     * needs more than the items. A successful response with no data throws a NullPointerException
     * here, which reaches onError.
     */
    public static <T> Observable<List<T>> listDoc(Observable<BaseResponse<BaseDocList<T>>> observable) {
        return observable.map(baseListBaseResponse -> {
            if (!baseListBaseResponse.isSuccess())
                throw new ApiException("网络异常");
            return baseListBaseResponse.getData().getDocs();
        });
    }

    public static <T> Observable<BaseDocList<T>> listDocWithSize(Observable<BaseResponse<BaseDocList<T>>> observable) {
        return observable.map(baseListBaseResponse -> {
            if (!baseListBaseResponse.isSuccess())
                throw new ApiException("网络异常");
            return baseListBaseResponse.getData();
        });
    }

    public static <T> Observable<BaseList<T>> listWithSize(Observable<BaseResponse<BaseList<T>>> observable) {
        return observable.map(baseListBaseResponse -> {
            if (!baseListBaseResponse.isSuccess())
                throw new ApiException("网络异常");
            return baseListBaseResponse.getData();
        });
    }

    /**
     * value() is called on an io thread when the stream is subscribed, not here; its one result is
     * emitted, then the stream completes, with delivery on the main thread. An exception from
     * value() goes to onError.
     */
    public static <T> Observable<T> observable(IValueObservable<T> getValueObservable,
                                               Lifecycleable lifecycleable, String progressMsg) {
        return observable((ObservableOnSubscribe<T>) e -> {
            e.onNext(getValueObservable.value());
            e.onComplete();
        }, lifecycleable, progressMsg, true);
    }

    /**
     * Like the overload above, but the result is delivered on an io thread.
     */
    public static <T> Observable<T> observableIO(IValueObservable<T> getValueObservable,
                                                 Lifecycleable lifecycleable, String progressMsg) {
        return observable((ObservableOnSubscribe<T>) e -> {
            e.onNext(getValueObservable.value());
            e.onComplete();
        }, lifecycleable, progressMsg, false);
    }

    public static <T> Observable<T> observable(IValueObservable<T> getValueObservable,
                                               Lifecycleable lifecycleable, String progressMsg,
                                               boolean isObservableOnMainThread,
                                               boolean isErrorLoop) {
        return observable((ObservableOnSubscribe<T>) e -> {
            e.onNext(getValueObservable.value());
            e.onComplete();
        }, lifecycleable, progressMsg, false, isObservableOnMainThread, isErrorLoop);
    }


    /**
     * Streams end when the activity or fragment reaches DESTROY. Anything that is not an
     * ActivityLifecycleable is cast to FragmentLifecycleable, so the argument must be one of the
     * two.
     */
    public static <T> LifecycleTransformer<T> bindToLifecycle(Lifecycleable lifecycleable) {
        if (lifecycleable instanceof ActivityLifecycleable) {
            return RxLifecycleUtils.bindUntilEvent((ActivityLifecycleable) lifecycleable, ActivityEvent.DESTROY);
        } else {
            return RxLifecycleUtils.bindUntilEvent((FragmentLifecycleable) lifecycleable, FragmentEvent.DESTROY);
        }
    }

    /**
     * Defaults: the source runs on an io thread and isErrorLoop is true.
     */
    public static <T> Observable<T> observable(ObservableOnSubscribe<T> observableOnSubscribe,
                                               Lifecycleable lifecycleable, String progressMsg,
                                               boolean isObservableOnMainThread) {
        return observable(observableOnSubscribe, lifecycleable, progressMsg, false, isObservableOnMainThread, true);
    }

    public static <T> Observable<T> observable(ObservableOnSubscribe<T> observableOnSubscribe,
                                               Lifecycleable lifecycleable, String progressMsg,
                                               boolean isObservableOnMainThread,
                                               boolean isErrorLoop) {
        return observable(observableOnSubscribe, lifecycleable, progressMsg, false, isObservableOnMainThread, isErrorLoop);
    }

    /**
     * Builds the stream in this order: create, threading, lifecycle binding, then the dialog
     * hooks, so the dialog is shown at subscription and closed by doFinally on completion, error
     * or disposal. Unlike the Observable-based helpers, no retry is added.
     */
    public static <T> Observable<T> observable(ObservableOnSubscribe<T> observableOnSubscribe,
                                               Lifecycleable lifecycleable, String progressMsg,
                                               boolean isSubscribeOnMainThread,
                                               boolean isObservableOnMainThread,
                                               boolean isErrorLoop) {

        Observable<T> tObservable = Observable.create(observableOnSubscribe)
                .subscribeOn(isSubscribeOnMainThread ? AndroidSchedulers.mainThread() : Schedulers.io())
                .observeOn(isObservableOnMainThread ? AndroidSchedulers.mainThread() : Schedulers.io());

        if (lifecycleable != null) {
            tObservable = tObservable.compose(bindToLifecycle(lifecycleable));
        }
        // A null or empty message means no dialog.
        if (!TextUtils.isEmpty(progressMsg)) {
            Consumer<Disposable> consumer = disposable -> CustomProgressDialog.show(Utils.getTopActivityOrApp(), progressMsg, true);
            tObservable = tObservable.doOnSubscribe(consumer).doFinally(CustomProgressDialog::close);
        }
        return tObservable;
    }

    public static ObservableOnSubscribe<AMapLocation> location(Context context) {
        return location(context, true);
    }

    /**
     * Last corrected fix as latitude then longitude; a shared static that starts at fixed values
     * and is overwritten by each successful location call.
     */
    public static double[] mLocation = new double[]{30.79831, 104.29254};

    /**
     * Each subscription creates its own client and asks for a single fix. Error code 0 yields a
     * fix corrected by GPSUtils.fixAMap, stored in mLocation and emitted once before completing;
     * every other outcome ends in ApiException(null). With isSettingHint, error code 12 also shows
     * a dialog that can open the system location settings, and the error still follows.
     */
    public static ObservableOnSubscribe<AMapLocation> location(Context context, boolean isSettingHint) {
        return e -> {
            AMapLocationClient locationClient = new AMapLocationClient(context);
            locationClient.setLocationOption(getDefaultOption());
            locationClient.setLocationListener(aMapLocation -> {
                try {
                    if (aMapLocation != null) {
                        if (aMapLocation.getErrorCode() == 0) {
                            mLocation = GPSUtils.fixAMap(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                            aMapLocation.setLatitude(mLocation[0]);
                            aMapLocation.setLongitude(mLocation[1]);
                            // The subscriber may have disposed while the fix was pending; emitting
                            // is then skipped.
                            if (!e.isDisposed()) {
                                e.onNext(aMapLocation);
                                e.onComplete();
                            }
                            return;
                        } else if (isSettingHint && aMapLocation.getErrorCode() == 12) {
                            BaseDialog.show(context, "位置", "定位出错，是否进入位置设置？",
                                            baseDialog -> {
                                                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                return false;
                                            }, null);
                        }
                    }
                    if (!e.isDisposed()) {
                        e.onError(new ApiException(null));
                    }
                } finally {
                    // The client is destroyed after the first callback whatever its outcome, so no
                    // later callback is handled.
                    locationClient.onDestroy();
                }
            });
            locationClient.startLocation();
        };
    }

    /**
     * 默认的定位参数
     */
    private static AMapLocationClientOption getDefaultOption() {
        // setLocationProtocol is static, so the HTTPS choice applies to every client, not just
        // this option.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.setInterval(2000);//可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(true);//可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//可选，设置逆地理信息的语言，默认值为默认语言（根据所在地区选择语言）
        return mOption;
    }

    public static <T> T recreateInjectObject(T object) throws IllegalAccessException, ClassNotFoundException, InvocationTargetException {
        Class targetClass = object.getClass();
        Map<String, Object> map = getInjectParams(object);
        Class claWithFactory = Class.forName(targetClass.getName() + "_Factory");
        Method[] methods = claWithFactory.getDeclaredMethods();
        for (Method method : methods) {
            // The first method named create, in any letter case, is used; getDeclaredMethods
            // returns methods in no fixed order.
            if ("create".equalsIgnoreCase(method.getName())) {
                Type[] types = method.getGenericParameterTypes();
                RxProvider[] params = new RxProvider[types.length];

                int i = 0;
                for (Type type : types) {
                    if (type instanceof ParameterizedType) {
                        Type proType = ((ParameterizedType) type).getActualTypeArguments()[0];
                        Object value = map.get(proType.toString());
                        if (value != null) {
                            params[i] = new RxProvider(value);
                        } else {
                            throw new IllegalArgumentException("Cannot find param type: " + proType.toString());
                        }
                    } else {
                        throw new IllegalArgumentException("Param type is not ParameterizedType: " + type.toString());
                    }
                    i++;
                }

                // Invoked with a null target, so create must be static; the factory it returns is
                // used as a Provider, and get builds the new object.
                return (T) ((Provider) method.invoke(null, params)).get();
            }
        }
        // Reached only when the factory class has no method named create.
        throw new IllegalArgumentException("Class do not have method create: " + claWithFactory);
    }

    public static Map<String, Object> getInjectParams(Object object) throws IllegalAccessException {
        Field[] fields = object.getClass().getDeclaredFields();
        Map<String, Object> result = new HashMap<>();
        for (Field field : fields) {
            Inject inject = field.getAnnotation(Inject.class);
            if (inject != null) {
                // Needed to read private injected fields.
                field.setAccessible(true);
                Object value = field.get(object);
                result.put(field.getGenericType().toString(), value);
            }
        }
        return result;
    }
}

package org.garrivel.android.tvlab.framework.retrofit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Downloads files over HTTP. A relative file URL is resolved against the base URL given at
 * construction; an absolute one is used as it is.
 */
public class RetrofitFileDataSource {

    interface FileService {
        @Streaming
        @GET
        Observable<ResponseBody> download(@Url String fileUrl);
    }

    private final FileService service;

    public RetrofitFileDataSource(String baseUrl) {
        service = new RetrofitServiceBuilder<>(FileService.class, baseUrl).build();
    }

    /**
     * Saves the file at fileUrl to filePath on an io thread; the callbacks run on the main thread.
     */
    public Subscription downloadAndSaveFile(String fileUrl, String filePath, Action0 onSuccess, Action1<Throwable> onError) {
        return service.download(fileUrl)
                .flatMap(body -> {
                    try (InputStream in = body.byteStream();
                         OutputStream out = new FileOutputStream(new File(filePath))) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1)
                            out.write(buffer, 0, read);
                    } catch (Exception e) {
                        return Observable.error(e);
                    }
                    return Observable.just(filePath);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> onSuccess.call(), onError);
    }
}

/*
 * Declares a Retrofit endpoint that posts a multipart form to /upload_points, combining named
 * parts from the map with one file part. It returns a coroutine Deferred that holds the raw HTTP
 * Response wrapping a ReportResponse.
 */
package com.dralabex.map.location.service.report;

import com.dralabex.map.location.service.report.entity.ReportResponse;

import java.util.Map;

import kotlinx.coroutines.Deferred;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface LocationReportService {

  @Multipart
  @POST("/upload_points")
  @NotNull
  Deferred<Response<ReportResponse>> uploadPoints(@NotNull @PartMap Map<String, RequestBody> params, @NotNull @Part MultipartBody.Part file);

}

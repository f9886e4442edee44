/*
 * Declares the Retrofit endpoints for course details, Evolve offline content and state, switchable
 * organizations and plan enrollments, and builds the shared client and Gson that serve them. Each
 * request passes through CookieInterceptor, then URLInterceptor, then a silent logger, in the
 * order they are added to httpClient. CookieInterceptor reads cookies from the data manager and
 * writes r_auth values back to it, so that state is shared across all calls.
 * Creator.newExceedService builds a Gson that includes ScreenDeserializer, stores it in the shared
 * gson field and gives it to Retrofit.
 */
package com.teldelor.exceed.data.remote

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.teldelor.exceed.Config
import com.teldelor.exceed.ExceedApp
import com.teldelor.exceed.data.model.ActivityDetail
import com.teldelor.exceed.data.model.Screen
import com.teldelor.exceed.data.offline.EvolveAuth
import com.teldelor.exceed.data.offline.EvolveConfig
import com.teldelor.exceed.data.remote.deserializer.ScreenDeserializer
import com.teldelor.exceed.data.remote.utils.LenientGsonConverterFactory
import com.teldelor.exceed.ui.main.more.OrgSwitcherItem
import io.reactivex.Flowable
import io.reactivex.Single
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url
import timber.log.Timber
import java.io.IOException
import java.net.URL

interface ExceedApi {

      object URLInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain?): okhttp3.Response? {
            chain?.run {
                val original = this.request()
                val hostUrl = URL(Config.BASE_URL)

                val builder = original.url().newBuilder()
                        .host(hostUrl.host)

                val requestBuilder = original.newBuilder().url(builder.build())

                val request = requestBuilder.build()

                return this.proceed(request)
            }

            return null
        }
    }

    object CookieInterceptor: Interceptor {
        /**
         * Adds a Cookie header only when an auth token is stored, so saved r_auth values are never
         * sent on their own.
         */
        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
            var request = chain.request()

            val authToken = ExceedApp.get().component.dataManager().authToken
            val rAuthTokens = ExceedApp.get().component.dataManager().rAuthTokens

            if(authToken.isNotEmpty()) {
                val cookies = authToken + if (rAuthTokens.isNotEmpty()) "; $rAuthTokens" else ""
                request = request.newBuilder()
                        .header("Cookie", cookies)
                        .build()
            }

            val response = chain.proceed(request)
            if(response.isSuccessful) {
                // This local shadows the stored value and starts empty for each response. Each
                // match is appended with a leading "; ", so two matching segments give ";
                // r_auth_a=1; r_auth_b=2".
                var rAuthTokens = ""

                response.headers("set-cookie").forEach {
                    it.split(";").forEach {
                        // The check is a substring test on each ";"-separated piece, so any piece
                        // that contains r_auth is kept, attributes included.
                        if(it.contains("r_auth")) {
                            rAuthTokens += "; $it"
                            Timber.d("OFFLINE: r_auth found")
                        }
                    }
                }

                // The stored value is replaced only when a successful response carried at least
                // one match. Otherwise the previous value stays.
                if(rAuthTokens.isNotEmpty()) {
                    ExceedApp.get().component.dataManager().rAuthTokens = rAuthTokens
                }
            }

            return response
        }

    }

    @GET("/student/activity/{courseId}/detail")
    fun fetchCourseById(
            @Path("courseId") courseId: String,
            @Query("context") context: String?
    ): Flowable<ActivityDetail>


    @Streaming
    @GET
    fun downloadEvolveZip(@Url fileUrl: String): Flowable<Response<ResponseBody>>

    @GET("/uploads/resource_courses/targets/{courseId}/original/course/config.json")
    fun fetchEvolveConfig(@Path("courseId") courseId: String) : Flowable<EvolveConfig>

    @GET("/evolve/api/v1/enrollment_course_activities/auth")
    fun fetchEvolveAuth(@Query("course_id") courseId: String): Flowable<EvolveAuth>

    /**
     * Evolve state is exchanged as untyped JSON, and PUT sends back the same shape that GET
     * returns.
     */
    @GET("evolve/api/v1/enrollment_course_activities/{enrollment_course_activity_id}")
    fun getEvolveState(@Path("enrollment_course_activity_id") enrollmentCourseActivityId: String):
            Flowable<JsonElement>

    @PUT("evolve/api/v1/enrollment_course_activities/{enrollment_course_activity_id}")
    fun updateEvolveState(@Path("enrollment_course_activity_id") enrollmentCourseActivityId: String,
                          @Body state: JsonElement):
            Flowable<JsonElement>

    @GET("/neeman/switchable_organizations.json")
    fun getSwitchableOrganizations(): Single<List<OrgSwitcherItem>>

    @POST("/student/plan_enrollments/add/{enrollmentId}")
    fun addToPlan(@Path("enrollmentId") enrollmentId: String): Flowable<JsonElement>


    @DELETE("/student/plan_enrollments/remove/{enrollmentId}")
    fun removeFromPlan(@Path("enrollmentId") enrollmentId: String): Flowable<JsonElement>


    object Creator {
        // Stays null until newExceedService or setGson assigns it. After that it holds the last
        // Gson assigned.
        private var gson: Gson? = null
        // Built once on first access and shared by every service instance.
        val httpClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                    .addInterceptor(CookieInterceptor)
                    .addInterceptor(URLInterceptor)
                    .addInterceptor(newLogInterceptor())
                    .build()
        }

        fun newLogInterceptor(): HttpLoggingInterceptor {
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            // NONE lets requests pass through with no output.
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            return httpLoggingInterceptor
        }
        // Fields without @Expose are never skipped. An @Expose field is skipped only in the
        // direction its flag turns off. run returns the builder from the last add call, so the
        // chain stays a GsonBuilder.
        fun newGsonBuilder(): GsonBuilder {
            return GsonBuilder().setDateFormat(DATE_FORMAT)
                    .setLenient()
                    .run {
                        addSerializationExclusionStrategy(SerializationExclusionStrategy())
                        addDeserializationExclusionStrategy(DeSerializationExclusionStrategy())
                    }
        }

        // Each call creates a new Gson and Retrofit instance and overwrites the stored gson, but
        // reuses httpClient.
        fun newExceedService(): ExceedApi {
            gson = Creator
                    .newGsonBuilder()
                    .registerTypeAdapter(Screen::class.java, ScreenDeserializer())

                    .create()



            return Retrofit.Builder()
                    .baseUrl("https://${Config.CORE_DOMAIN}/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(LenientGsonConverterFactory.create(gson))
                    .callFactory(httpClient)
                    .build()
                    .create(ExceedApi::class.java)
        }

        // Skips a field only when it is marked @Expose(serialize = false). Classes are never
        // skipped.
        class SerializationExclusionStrategy : ExclusionStrategy {
            override fun shouldSkipClass(aClass: Class<*>): Boolean {
                return false
            }

            override fun shouldSkipField(fieldAttributes: FieldAttributes): Boolean {
                val expose = fieldAttributes.getAnnotation(Expose::class.java)
                return expose != null && !expose.serialize
            }
        }

        class DeSerializationExclusionStrategy : ExclusionStrategy {
            override fun shouldSkipClass(aClass: Class<*>): Boolean {
                return false
            }

            override fun shouldSkipField(fieldAttributes: FieldAttributes): Boolean {
                val expose = fieldAttributes.getAnnotation(Expose::class.java)
                return expose != null && !expose.deserialize
            }
        }

        // With SimpleDateFormat, ZZ writes a numeric offset such as -0800 after the seconds.
        val DATE_FORMAT: String = "yyyy-MM-dd'T'HH:mm:ssZZ"

        fun getGson():Gson?{
            return gson
        }
        fun setGson(newGson: Gson?){
            gson = newGson
        }

    }

}

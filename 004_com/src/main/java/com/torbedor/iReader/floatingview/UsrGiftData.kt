/*
 * Carries the user's cash gift widget settings read from JSON by Gson and lets them travel in
 * Android Parcels or by Java serialization. @Parcelize handles only primary-constructor properties
 * and this class has none, so the companion Parceler writes and reads every body field by hand.
 */
package com.torbedor.iReader.floatingview

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
class UsrGiftData:Parcelable,Serializable {
    /*
       显示位置
       1侧边栏
       2书架
       3阅读页
       4书城
       5我的
       6不展示
     */
    @SerializedName("show_position")
    var showPosition: String? = ""


    /**
     * 最大金额
     */
    @SerializedName("max_cash")
    var maxCash: Int? = 0


    @SerializedName("bookstore_is_show")
    var bookStoreIsShow: Boolean? = false

    /**
     * 书城带皮肤是否显示
     */
    @SerializedName("is_show")
    var is_show: Boolean? = false

    /**
     * 当前现金
     */
    @SerializedName("all_cash")
    var allCash: Double? = 0.0

    /**
     * 收益跳转链接
     */
    @SerializedName("redirect_url")
    var redirectUrl: String? = ""

    /**
     * 更新间隔
     */
    @SerializedName("chapter_val")
    var chapterVal: Int? = 0

    /**
     * 开关
     */
    @SerializedName("version")
    var version: Long? = 0L

    companion object : Parceler<UsrGiftData> {
        /**
         * writeValue tags each value with its type, so null fields round-trip; any new field needs
         * a matching slot here and in create.
         */
        override fun UsrGiftData.write(parcel: Parcel, flags: Int) {
            parcel.writeValue(showPosition)
            parcel.writeValue(maxCash)
            parcel.writeValue(bookStoreIsShow)
            parcel.writeValue(is_show)
            parcel.writeValue(allCash)
            parcel.writeValue(redirectUrl)
            parcel.writeValue(chapterVal)
            parcel.writeValue(version)
        }

        /**
         * Reads in the same order write used. If two slots were swapped, say maxCash and
         * chapterVal, both Ints, the values would land in the wrong fields silently; swapping
         * differently typed slots would throw ClassCastException at the cast.
         */
        override fun create(parcel: Parcel): UsrGiftData {
            val loader = UsrGiftData::class.java.classLoader
            return UsrGiftData().apply {
                showPosition = parcel.readValue(loader) as String?
                maxCash = parcel.readValue(loader) as Int?
                bookStoreIsShow = parcel.readValue(loader) as Boolean?
                is_show = parcel.readValue(loader) as Boolean?
                allCash = parcel.readValue(loader) as Double?
                redirectUrl = parcel.readValue(loader) as String?
                chapterVal = parcel.readValue(loader) as Int?
                version = parcel.readValue(loader) as Long?
            }
        }
    }
}

/*
 * Presents a signature file as a folder of type 30, taking its name, times, sequence and single
 * sub-file from the file. When there is no file, it presents just an id and a signing time.
 */
package com.belrazo.binder.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * As a data class, equality and hash use only file, so two file-less folders compare equal
 * whatever their ids or dates.
 */
data class SignFolder(private val file: SignatureFile?) : BinderFolder(), Parcelable {

    /**
     * @property lastSignedDate Last signed date
     */
    var lastSignedDate: Long = 0L

    val step: WorkflowStep? by lazy {
        file?.workflowStep
    }

    /**
     * The init block runs first and sets mId to null, which this body then replaces with id.
     */
    constructor(id: String, lastSignedDate: Long) : this(null) {
        mId = id
        this.lastSignedDate = lastSignedDate
    }

    init {
        mId = file?.mId
        mObjectId = file?.mObjectId
    }

    override fun getName() = file?.name ?: ""

    override fun getUpdatedTime(): Long = file?.updatedTime ?: lastSignedDate

    override fun getCreatedTime(): Long = file?.createdTime ?: 0L

    override fun getSubFiles(): List<BinderFile> = ArrayList<BinderFile>().apply {
        file?.let {
            add(it)
        }
    }

    override fun getSequence(): Long = file?.sequence ?: 0

    override fun getType(): Int = 30

    override fun getParent(): BinderFolder? = null

    override fun describeContents(): Int = 0

    /**
     * The file (null for a folder without one), then the id and lastSignedDate.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(file, flags)
        parcel.writeString(mId)
        parcel.writeLong(lastSignedDate)
    }

    companion object CREATOR : Parcelable.Creator<SignFolder> {
        override fun createFromParcel(parcel: Parcel) = SignFolder(parcel)

        override fun newArray(size: Int): Array<SignFolder?> = arrayOfNulls(size)
    }

    /**
     * Reads in the order writeToParcel writes. The file goes through the primary constructor,
     * whose init sets mId from it, and the stored id then overwrites that.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<SignatureFile>(SignatureFile::class.java.classLoader)
    ) {
        mId = parcel.readString()
        lastSignedDate = parcel.readLong()
    }

}

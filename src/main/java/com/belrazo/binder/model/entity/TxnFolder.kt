/*
 * Presents a BinderTransaction as a folder of type 20, taking name, times, sequence, step, type
 * and status from the transaction and its files from the transaction's references. Parceling
 * writes only the transaction, and the init block copies its ids, so a read-back folder gets the
 * same ids.
 */
package com.belrazo.binder.model.entity

import android.os.Parcel
import android.os.Parcelable

data class TxnFolder(private val txn: BinderTransaction) : BinderFolder(), Parcelable {

    val transaction: BinderTransaction
        get() = txn

    val step: WorkflowStep?
        get() = txn.workflowStep

    override fun getName(): String = txn.title

    // Latest update time among the references, or the transaction's own time when there are none
    override fun getUpdatedTime(): Long {
        if (txn.references.isEmpty()) {
            return txn.updatedTime
        } else {
            return txn.references.maxOf { it.updatedTime }
        }
    }

    override fun getCreatedTime(): Long = txn.createdTime

    override fun getSubFiles(): List<BinderFile> {
        // The return inside the inline apply block leaves getSubFiles with every BinderFile item,
        // gathered reference by reference in order.
        ArrayList<BinderFile>().apply {
            txn.references.forEach {
                addAll(it.files.filterIsInstance<BinderFile>())
            }
            return this
        }
    }

    override fun getType(): Int = 20

    val actionType
        get() = txn.type

    val actionStatus
        get() = txn.status

    override fun getSequence(): Long = txn.sequence

    override fun getParent(): BinderFolder? = null

    override fun describeContents(): Int = 0

    init {
        mId = txn.mId
        mObjectId = txn.mObjectId
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(txn, flags)
    }

    fun backFolder(): BinderFolder? {
        txn.references.forEach { reference ->
            reference.files.forEach {
                // This return exits backFolder at the first BinderFile found, so later files and
                // references are not examined.
                if (it is BinderFile) return it.parent
            }
        }
        return null
    }

    companion object CREATOR : Parcelable.Creator<TxnFolder> {
        override fun createFromParcel(parcel: Parcel) = TxnFolder(parcel)

        override fun newArray(size: Int): Array<TxnFolder?> = arrayOfNulls(size)
    }

    /**
     * Throws a NullPointerException if the parcel holds no transaction.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<BinderTransaction>(BinderTransaction::class.java.classLoader)!!
    )
}

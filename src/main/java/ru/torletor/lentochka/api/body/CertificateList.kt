/*
 * Wraps the Certificate records that Gson reads from the CertificateList JSON key.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CertificateList (
    @SerializedName("CertificateList")
    var CertificateList: List<Certificate>
) : Serializable

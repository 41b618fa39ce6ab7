/*
 * Provides a string key-value store over a Jetpack DataStore of Preferences, exposed to a
 * JavaScript runtime. Each operation comes in two forms: one returns a promise and one blocks the
 * calling thread, and both delegate to the same private suspend function. With a password, keys
 * are stored as salted MD5 hex and values as Base64 AES/CBC ciphertext. Without one, keys and
 * values are stored unchanged.
 */
package org.lormerex.autojspro.v8.api.datastore

import android.util.Base64
import androidx.annotation.Keep
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import hash.calcMd5Bytes
import hash.calcMd5Hex
import org.lormerex.autojspro.v8.PlutoJS
import v8promise.PromiseUtil
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

@Keep
class Datastore(
    private val datastore: DataStore<Preferences>,
    name: String,
    password: ByteArray?
) {

    /**
     * type takes an OP_ code; SET needs key and value, REMOVE needs key, and any other type is
     * skipped.
     */
    class Operation(
        val type: Int,
        val key: String?,
        val value: String?
    )

    /**
     * Depends only on name, so stores with equal names but different passwords map keys to the
     * same entries.
     */
    private val keySalt =
        password?.let { calcMd5Hex("${calcMd5Hex(name)}WoroMonCBj8U2t13fMGOO25Ueky7obO0") }

    /**
     * The password bytes are the raw AES key, so init throws unless they are 16, 24 or 32 bytes
     * long; MD5 of name gives exactly the 16-byte IV that CBC needs.
     */
    private val encryptionParams = password?.let {
        SecretKeySpec(it, "AES") to IvParameterSpec(calcMd5Bytes(name))
    }

    private val runtime = PlutoJS.currentInstance.get()!!.runtime
    
    private fun toPreferencesKey(key: String): Preferences.Key<String> {
        return stringPreferencesKey(encryptKey(key))
    }

    /**
     * first() reads a single current snapshot and then stops collecting.
     */
    private suspend fun getAsync(key: String) = datastore.data
        .map { it[toPreferencesKey(key)]?.run(::decrypt) }
        .first()

    private suspend fun containsAsync(key: String) = datastore.data
        .map { it.contains(toPreferencesKey(key)) }
        .first()

    private suspend fun setAsync(key: String, value: String) {
        datastore.edit {
            it[toPreferencesKey(key)] = encrypt(value)
        }
    }

    /**
     * The edit lambda captures the decrypted previous value, or null if the key was absent.
     */
    private suspend fun removeAsync(key: String): String? {
        var removedValue: String? = null
        datastore.edit {
            removedValue = it.remove(toPreferencesKey(key))?.run(::decrypt)
        }
        return removedValue
    }

    private suspend fun clearAsync() {
        datastore.edit {
            it.clear()
        }
    }

    /**
     * All operations run in order inside one edit; for example, [SET a, CLEAR, SET b] leaves only
     * b.
     */
    private suspend fun commitAsync(operations: Array<Operation>) {
        datastore.edit {
            for (operation in operations) {
                when (operation.type) {
                    OP_SET -> it[toPreferencesKey(operation.key!!)] = encrypt(operation.value!!)
                    OP_REMOVE -> it.remove(toPreferencesKey(operation.key!!))
                    OP_CLEAR -> it.clear()
                }
            }
        }
    }


    fun get(key: String) = PromiseUtil.promise(runtime) { getAsync(key) }

    fun getSync(key: String) = runBlocking { getAsync(key) }

    fun set(key: String, value: String) = PromiseUtil.promise(runtime) { setAsync(key, value) }

    fun setSync(key: String, value: String) = runBlocking { setAsync(key, value) }

    fun remove(key: String) = PromiseUtil.promise(runtime) { removeAsync(key) }

    fun removeSync(key: String) = runBlocking { removeAsync(key) }

    fun contains(key: String) = PromiseUtil.promise(runtime) { containsAsync(key) }

    fun containsSync(key: String) = runBlocking { containsAsync(key) }

    fun clear() = PromiseUtil.promise(runtime) { clearAsync() }

    fun clearSync() = runBlocking { clearAsync() }

    fun commit(opList: Array<Operation>) = PromiseUtil.promise(runtime) { commitAsync(opList) }

    fun commitSync(opList: Array<Operation>) = runBlocking { commitAsync(opList) }


    /**
     * For example, "x" stays "x" without a password; otherwise it becomes a 32-character hex
     * digest.
     */
    private fun encryptKey(key: String) = keySalt?.let { calcMd5Hex(it + key) } ?: key

    private fun encrypt(value: String): String = encryptionParams?.run {
        Cipher.getInstance("AES/CBC/PKCS7Padding").run {
            init(Cipher.ENCRYPT_MODE, first, second)
            doFinal(value.toByteArray(Charsets.UTF_8)).run { Base64.encodeToString(this, Base64.NO_WRAP) }
        }
    } ?: value

    /**
     * doFinal or Base64.decode can throw if the stored text was written with another password or
     * without one.
     */
    private fun decrypt(encryptedValue: String): String = encryptionParams?.run {
        Cipher.getInstance("AES/CBC/PKCS7Padding").run {
            init(Cipher.DECRYPT_MODE, first, second)
            String(doFinal(Base64.decode(encryptedValue, Base64.NO_WRAP)), Charsets.UTF_8)
        }
    } ?: encryptedValue

    private companion object {
        const val OP_SET = 0
        const val OP_REMOVE = 1
        const val OP_CLEAR = 2
    }
}

/*
 * Computes the MD5 of a string's UTF-8 bytes, as 16 raw bytes or as 32 hex characters.
 */
package hash

import java.security.MessageDigest

fun calcMd5Bytes(text: String): ByteArray = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))

/**
 * %02x gives two lowercase digits per byte, so 0x0a becomes "0a".
 */
fun calcMd5Hex(text: String): String = calcMd5Bytes(text).joinToString("") { "%02x".format(it) }

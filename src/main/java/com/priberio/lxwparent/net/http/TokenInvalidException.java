/*
 * Unchecked exception type with no fields or message of its own.
 */
package com.priberio.lxwparent.net.http;

public class TokenInvalidException extends RuntimeException{
}

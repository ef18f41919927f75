// Stand-in for Play services' ApiExceptionMapper (sign-in services are not rebuilt): nothing to map here.
package com.google.android.gms.common.api.internal;

public class ApiExceptionMapper {
}

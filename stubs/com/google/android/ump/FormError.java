// Stand-in for the consent SDK's error type (see UserMessagingPlatform); the stand-in never reports one.
package com.google.android.ump;

public class FormError {
}

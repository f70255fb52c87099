package com.telnovo.api.model;

/**
 * Body of the app token request.
 */
public class ApiAppToken {
}

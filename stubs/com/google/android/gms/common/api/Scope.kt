// Stand-in for Google Play services base (com.google.android.gms.common.api.Scope): an OAuth scope.
package com.google.android.gms.common.api

class Scope(val scopeUri: String)

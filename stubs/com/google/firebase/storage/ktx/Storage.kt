// Stand-in for Firebase Storage's ktx destructuring of a ListResult.
package com.google.firebase.storage.ktx

import com.google.firebase.storage.ListResult

operator fun ListResult.component1() = items

operator fun ListResult.component2() = prefixes

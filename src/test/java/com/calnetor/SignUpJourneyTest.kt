package com.calnetor

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignUpJourneyTest {
    @Test
    fun signUpThenLogInAgain() {
        val account = Journeys.newAccount()
        Journeys.signUp(account)
        Journeys.signUp()
        Journeys.logIn(account)
    }
}

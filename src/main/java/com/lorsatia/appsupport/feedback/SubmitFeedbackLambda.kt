/*
 * Callback run once attachment upload finishes: on success it submits the ticket with the upload
 * tokens, otherwise it marks the shared submit status FAILURE.
 */
package com.lorsatia.appsupport.feedback

class SubmitFeedbackLambda(
    private val feedbackUseCase: FeedbackUseCase,
    private val email: String,
    private val subject: String,
    private val message: String
) : Function2<Boolean, List<String>, Unit> {

    override fun invoke(status: Boolean, tokens: List<String>) {
        when {
            status -> feedbackUseCase.submit(email, subject, message, tokens)
            else -> feedbackUseCase.status.value = FeedbackUseCase.SubmitStatus.FAILURE
        }
    }
}

package com.bridania.master.livechat.model;

/**
 * Gson body of the live-chat url request (FestApiClientService.postGetUrl).
 */
public class LiveChatUrlResponse {
}

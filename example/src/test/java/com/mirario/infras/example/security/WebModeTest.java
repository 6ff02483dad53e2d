package com.mirario.infras.example.security;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("web")
class WebModeTest {

    @Autowired
    private MockMvc mvc;

    @Test
    void formLoginReturnsToThePageAskedFor() throws Exception {
        MockHttpSession session = (MockHttpSession) mvc.perform(get("/web/page"))
                .andExpect(redirectedUrl("http://localhost/web/login")).andReturn().getRequest().getSession();

        mvc.perform(get("/web/login").session(session))
                .andExpect(content().string(containsString("name=\"_csrf\"")))
                .andExpect(content().string(not(containsString("Wrong user name"))));
        mvc.perform(post("/web/login").session(session).with(csrf()).param("username", "alice").param("password", "wrong"))
                .andExpect(redirectedUrl("/web/login?error"));
        mvc.perform(get("/web/login?error")).andExpect(content().string(containsString("Wrong user name")));

        mvc.perform(post("/web/login").session(session).with(csrf()).param("username", "alice").param("password", "alice"))
                .andExpect(redirectedUrl("http://localhost/web/page"));

        mvc.perform(post("/web/logout").session(session).with(csrf())).andExpect(redirectedUrl("/web/login?logout"));
        mvc.perform(get("/web/page").session(session)).andExpect(redirectedUrl("http://localhost/web/login"));
    }
}
